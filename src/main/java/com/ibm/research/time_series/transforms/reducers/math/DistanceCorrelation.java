/*
 * Computes the distance correlation of two equal-sized Double segments. Values are copied into
 * arrays in iteration order, and the distance covariance is divided by the square root of the
 * product of each series' distance variance.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import unnamed.TimeSeriesUtils;

/**
 * Returns the distance correlation between two series
 */
class DistanceCorrelation extends BinaryReducer {

    private static final long serialVersionUID = 806799024366050749L;

    @Override
    public Object reduceSegment(Segment one, Segment two) {

        // Pairs are matched by position, so segments of different sizes are rejected with an
        // exception rather than truncated.
        if (one.size() != two.size()) {
            throw new TSRuntimeException("Time series are unaligned",
                                         new IllegalArgumentException());
        }

        double[] oneArray = new double[one.size()];
        double[] twoArray = new double[two.size()];
        int j = 0;
        for (Observation oneObs : (Iterable<Observation>) one) {
            // Each value must be a Double, or this cast fails.
            oneArray[j++] = (Double) oneObs.getValue();
        }
        j = 0;
        for (Observation twoObs : (Iterable<Observation>) two) {
            twoArray[j++] = (Double) twoObs.getValue();
        }

        return TimeSeriesUtils.distanceCovariance(oneArray, twoArray) /
               Math.sqrt(TimeSeriesUtils.distanceVariance(oneArray) *
                         TimeSeriesUtils.distanceVariance(twoArray));
    }

}
