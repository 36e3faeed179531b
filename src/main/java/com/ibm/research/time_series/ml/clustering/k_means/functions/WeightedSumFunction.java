package com.ibm.research.time_series.ml.clustering.k_means.functions;

import java.io.Serializable;

/**
 * Blends two values by their weights (e.g. value1 * weight1 + value2 * weight2 for numbers).
 *
 * @param <T> value type
 */
public interface WeightedSumFunction<T> extends Serializable {
    T apply(T value1, T value2, double weight1, double weight2);
}
