/*
 * Returns the largest value of a Double segment as an OptionalDouble.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import java.io.Serializable;

/**
 * Finds the maximum of a time series
 */
class Max extends UnaryReducer implements Serializable {

    private static final long serialVersionUID = 5728242990606246300L;

    @Override
    public Object reduceSegment(Segment segment) {
        // DoubleStream.max gives an empty OptionalDouble for an empty segment, which
        // describeNumeric maps to NaN.
        return ((Segment<Double>) segment).stream().mapToDouble(Observation::getValue).max();
    }

}
