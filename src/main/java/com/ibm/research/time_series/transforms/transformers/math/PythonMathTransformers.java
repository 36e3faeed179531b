/*
 * Wraps the seasonal decomposition from MathTransformers so that each Decomposition observation
 * becomes a plain map with "residual", "seasonal" and "trend" entries, keeping the same time
 * ticks.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.util.HashMap;
import java.util.Map;

public class PythonMathTransformers {

    public static UnaryTransform<Double, Map<Object, Object>> decompose(int period, boolean multiplicative) {
        return new UnaryTransform<Double, Map<Object, Object>>() {

            @Override
            public final ObservationCollection<Map<Object, Object>> evaluate(long from, long to, boolean inclusive) {
                // The decomposition is applied to the source series first, then the map
                // conversion, and only the from..to range is materialized.
                return this.timeSeries.transform(MathTransformers.decompose(period, multiplicative)).map(decomp -> {
                    Map<Object, Object> map = new HashMap<>(3);
                    map.put("residual", decomp.residual());
                    map.put("seasonal", decomp.seasonal());
                    map.put("trend", decomp.trend());
                    return map;
                }).materialize(from, to, inclusive);
            }
        };
    }

}
