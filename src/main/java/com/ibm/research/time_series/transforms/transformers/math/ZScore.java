/*
 * Resolves one mean and one standard deviation, then maps the series and materializes only the
 * requested range. Both convenience constructors turn annotations off, so only the three-argument
 * constructor makes evaluate read them.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.transforms.reducers.math.MathReducers;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each value to (value - mean) / sd. A null mean or sd is taken from the data over the
 * evaluated range; unless noAnnotations is set, the "mean" and "std" annotations override both.
 */
class ZScore extends UnaryTransform<Double, Double> {

    private static final long serialVersionUID = -6716580520137624916L;
    private final Double mean;
    private final Double sd;
    private final boolean noAnnotations;

    /**
     * Both values are null and annotations are off, so evaluate always computes the mean and sd
     * from the range.
     */
    ZScore() {
        this(null, null, true);
    }

    /**
     * The doubles are boxed into non-null Doubles, so no reduction runs and annotations are
     * ignored.
     */
    ZScore(double mean, double sd) {
        this(mean, sd, true);
    }

    ZScore(Double mean, Double sd, boolean noAnnotations) {
        this.mean = mean;
        this.sd = sd;
        this.noAnnotations = noAnnotations;
    }

    @Override
    public ObservationCollection<Double> evaluate(long start, long end, boolean inclusive) {
        Double meanValue = mean;
        Double sdValue = sd;
        if (!noAnnotations) {
            // The constructor value is the fallback, so an annotation replaces it, and a missing
            // annotation keeps the constructor value, which may be null.
            meanValue = this.getAnnotationOrDefault("mean", meanValue);
            sdValue = this.getAnnotationOrDefault("std", sdValue);
        }
        // Each value that is still null costs one reduction over the same range that is emitted.
        // For example, 1, 2, 3 with m = 2 and s = 1 map to -1, 0, 1. An s of 0 gives ±Infinity, or
        // NaN where x equals m, by floating-point division.
        final double m = meanValue != null ? meanValue :
                timeSeries.reduceRange(MathReducers.average(), start, end, inclusive);
        final double s = sdValue != null ? sdValue :
                timeSeries.reduceRange(MathReducers.standardDeviation(), start, end, inclusive);
        // m and s are final locals so that the lambda can capture them.
        return timeSeries.map(x -> (x - m) / s).materialize(start, end, inclusive);
    }

    @Override
    public Object clone() {
        // The copy keeps the boxed fields, nulls included, so it resolves its values the same way.
        return new ZScore(mean, sd, noAnnotations);
    }

    @Override
    public Map<String, String> getAnnotationDescriptions() {
        Map<String, String> anno = new HashMap<>();
        // The descriptions are listed only when evaluate actually reads the annotations.
        if (!noAnnotations) {
            anno.put("mean", "the mean to subtract");
            anno.put("std", "the standard deviation to divide by");
        }
        return anno;
    }
}
