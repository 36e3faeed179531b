package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.List;

/**
 * The cumulative distribution function.
 */
class CumulativeDistributionFunction extends UnaryReducer {
    private static final long serialVersionUID = -7050267733593408403L;
    private double min;
    private double max;
    private int numDivisions;

    /**
     * Instantiates a new CDF reducer.
     *
     * @param min          the min possible value of any observation in the time series
     * @param max          the max possible value of any observation in the time series
     * @param numDivisions the number of bins to divide that range into
     */
    CumulativeDistributionFunction(double min, double max, int numDivisions) {
        this.min = min;
        this.max = max;
        this.numDivisions = numDivisions;
    }

    @Override
    public Object clone() {
        // The copy carries the same range and bin count and no other state.
        return new CumulativeDistributionFunction(min, max, numDivisions);
    }

    @Override
    public Object reduceSegment(Segment segment) {
        // The histogram is normalized, so the CDF is built from per-bin fractions of the in-range
        // values; values outside [min, max) are not counted.
        List<Double> histogram = new Histogram(min, max, numDivisions, true).computeHistogram(segment);
        return new CDF(histogram);
    }

}
