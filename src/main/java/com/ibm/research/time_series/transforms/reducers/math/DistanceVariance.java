package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import unnamed.TimeSeriesUtils;

/**
 * Unary reducer for calculation of the distance variance of a time series.
 * Operates on numeric time series
 */
class DistanceVariance extends UnaryReducer {

    private static final long serialVersionUID = -1345314208221067787L;

    @Override
    public Object reduceSegment(Segment segment) {

        // Observations are copied in iteration order; every value must be a non-null Double.
        double[] array = new double[segment.size()];
        int i = 0;
        for (Observation obs : (Iterable<Observation>) segment) {
            array[i++] = (Double) obs.getValue();
        }

        return TimeSeriesUtils.distanceVariance(array);
    }

}
