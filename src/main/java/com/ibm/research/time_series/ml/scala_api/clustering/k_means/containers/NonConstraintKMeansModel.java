package com.ibm.research.time_series.ml.scala_api.clustering.k_means.containers;

import com.ibm.research.time_series.ml.scala_api.clustering.ScalaTimeSeriesClusteringModel;

/**
 * Scala view of a k-means model whose series are compared as a whole.
 */
public class NonConstraintKMeansModel<T> extends ScalaTimeSeriesClusteringModel<T> {
    public NonConstraintKMeansModel(final com.ibm.research.time_series.ml.clustering.k_means.containers.NonConstraintKMeansModel<T> model) {
        super(model);
    }
}
