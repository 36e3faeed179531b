/*
 * Computes the distance covariance of two Double segments by copying their values, in iteration
 * order, into arrays and passing them to TimeSeriesUtils.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import unnamed.TimeSeriesUtils;

/**
 * Implements the distance covariance.
 */
class DistanceCovariance extends BinaryReducer {

    private static final long serialVersionUID = 3724460104580891170L;

    @Override
    public Object reduceSegment(Segment one, Segment two) {

        // The arrays are paired index by index, so segments of different sizes are rejected with a
        // TSRuntimeException.
        if (one.size() != two.size()) {
            throw new TSRuntimeException("Time series are unaligned",
                                         new IllegalArgumentException());
        }

        double[] oneArray = new double[one.size()];
        double[] twoArray = new double[two.size()];
        int j = 0;
        for (Observation oneObs : (Iterable<Observation>) one) {
            // A value that is not a Double fails this cast with a ClassCastException.
            oneArray[j++] = (Double) oneObs.getValue();
        }
        j = 0;
        for (Observation twoObs : (Iterable<Observation>) two) {
            twoArray[j++] = (Double) twoObs.getValue();
        }

        // Only the counts are compared, not the time ticks.
        return TimeSeriesUtils.distanceCovariance(oneArray, twoArray);
    }

}
