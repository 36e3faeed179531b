/*
 * Computes the mean of a segment's values.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

/**
 * Mean of the segment values; an empty segment gives NaN.
 */
class Average extends UnaryReducer<Double, Double> {

    private static final long serialVersionUID = -4620345934786457563L;

    @Override
    public Double reduceSegment(Segment<Double> segment) {
        // average() gives an empty OptionalDouble when there are no values, which orElse turns
        // into NaN; for example, 2, 4 and 9 give 5.0.
        return segment.stream().mapToDouble(Observation::getValue).average().orElse(Double.NaN);
    }
}
