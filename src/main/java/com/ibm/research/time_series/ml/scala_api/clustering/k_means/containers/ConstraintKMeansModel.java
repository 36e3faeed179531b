package com.ibm.research.time_series.ml.scala_api.clustering.k_means.containers;

import com.ibm.research.time_series.ml.scala_api.clustering.ScalaTimeSeriesClusteringModel;

/**
 * Scala view of a k-means model whose series are compared value by value.
 */
public class ConstraintKMeansModel<T> extends ScalaTimeSeriesClusteringModel<T> {
    public ConstraintKMeansModel(final com.ibm.research.time_series.ml.clustering.k_means.containers.ConstraintKMeansModel<T> model) {
        super(model);
    }
}
