package com.ibm.research.time_series.ml.analytics.util;

/**
 * The {@link Builder} interface.
 *
 * @param <T>
 *            The return type.
 */
public interface Builder<T> {

    /**
     * Builds a new instance of the interface return type.
     *
     * @return A new instance of type {@code T}.
     */
    T build();
}
