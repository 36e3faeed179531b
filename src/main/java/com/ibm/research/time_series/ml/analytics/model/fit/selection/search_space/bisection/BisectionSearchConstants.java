/*
 * Holds the default bisection search settings as named constants. Each is exposed under a name
 * prefixed with "bisectionSearch." and is returned cast to the type the caller asks for.
 */
package com.ibm.research.time_series.ml.analytics.model.fit.selection.search_space.bisection;

import com.ibm.research.time_series.ml.analytics.math.MathConstants;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ParameterConstant;

public enum BisectionSearchConstants implements ParameterConstant {
    MAXIMUM_ITERATIONS("maximumIterations", 100),
    TOLERANCE("tolerance", MathConstants.GAMMA);

    private final String name;
    private final Object value;

    private BisectionSearchConstants(String identifier, Object value) {
        if (value == null) {
            throw new NullPointerException("The value cannot be null");
        }

        this.name = "bisectionSearch." + identifier;
        this.value = value;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final <V> V getValue(Class<V> type) {
        // Class.cast throws ClassCastException when the requested type does not match the stored
        // value; MAXIMUM_ITERATIONS holds an Integer, so asking for Double fails.
        return type.cast(value);
    }
}
