package com.ibm.research.time_series.ml.clustering.k_shape.containers;

/**
 * How k-shape picks its initial centroids.
 */
public enum InitializationStrategies {
    /**
     * all centroids start at zero and the series are first dealt round-robin into the clusters
     */
    Zero,
    /**
     * each centroid starts as a series picked at random
     */
    Random
}
