/*
 * Min-max scales a range using bounds from the "min" and "max" annotations, falling back to the
 * data's minimum and maximum over that range, and hands the scaling itself to MinMaxScaler.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.transforms.reducers.math.MathReducers;

import java.util.HashMap;
import java.util.Map;

class MinMaxScalerWithAnnotation extends UnaryTransform<Double, Double> {

    private final static long serialVersionUID = 7353189439056257447L;

    @Override
    public ObservationCollection<Double> evaluate(long start, long end, boolean inclusive) {

        // Java evaluates the default argument before the lookup, so both range reductions run even
        // when the annotations are set. An annotation must be a Number or the cast fails. If the
        // annotated min ends up above the max, MinMaxScaler switches to the data span.
        double minValue = ((Number) this.getAnnotationOrDefault("min", timeSeries.reduceRange(MathReducers.min(),
                start, end, inclusive).getAsDouble())).doubleValue();
        double maxValue = ((Number) this.getAnnotationOrDefault("max", timeSeries.reduceRange(MathReducers.max(),
                start, end, inclusive).getAsDouble())).doubleValue();

        MinMaxScaler minMaxScaler = new MinMaxScaler(minValue, maxValue);
        return timeSeries.transform(minMaxScaler).materialize(start, end, inclusive);
    }

    @Override
    public Map<String, String> getAnnotationDescriptions() {
        Map<String, String> anno = new HashMap<>();
        anno.put("min", "the min for scale");
        anno.put("max", "the max for scale");
        return anno;
    }
}
