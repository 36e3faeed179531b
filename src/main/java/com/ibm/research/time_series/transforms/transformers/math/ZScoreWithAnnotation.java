/*
 * Looks up the mean and sd annotations, falling back to reductions over the range, then passes the
 * arithmetic to a ZScore built with those fixed values and materializes the requested range.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.transforms.reducers.math.MathReducers;

import java.util.HashMap;
import java.util.Map;

/**
 * Z-score using the "mean" and "std" annotations when present, otherwise the data's mean and
 * standard deviation over [start, end].
 */
class ZScoreWithAnnotation extends UnaryTransform<Double, Double> {

    private static final long serialVersionUID = 4398155396932305785L;

    @Override
    public ObservationCollection<Double> evaluate(long start, long end, boolean inclusive) {
        // The fallback reduction is an argument, so it runs even when the annotation exists. The
        // cast to Number accepts any numeric annotation, so an Integer 5 becomes 5.0.
        double mean = ((Number) this.getAnnotationOrDefault("mean", timeSeries.reduceRange(MathReducers.average(),
                start, end, inclusive))).doubleValue();
        double sd = ((Number) this.getAnnotationOrDefault("std", timeSeries.reduceRange(MathReducers
                .standardDeviation(), start, end, inclusive))).doubleValue();

        // The two-argument constructor turns annotations off in ZScore, so the values resolved
        // here are not looked up again.
        ZScore zScore = new ZScore(mean, sd);
        return timeSeries.transform(zScore).materialize(start, end, inclusive);
    }

    @Override
    public Map<String, String> getAnnotationDescriptions() {
        Map<String, String> anno = new HashMap<>();
        // Both keys are always listed, since evaluate always reads both.
        anno.put("mean", "the mean to subtract");
        anno.put("std", "the standard deviation to divide by");
        return anno;
    }
}
