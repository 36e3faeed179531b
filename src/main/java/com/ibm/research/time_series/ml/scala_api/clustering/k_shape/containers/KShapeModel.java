/*
 * Wraps a k-shape clustering model, whose values are doubles, in the Scala clustering model type
 * by handing it to the superclass constructor.
 */
package com.ibm.research.time_series.ml.scala_api.clustering.k_shape.containers;

import com.ibm.research.time_series.ml.scala_api.clustering.ScalaTimeSeriesClusteringModel;

/**
 * Scala view of a k-shape model.
 */
public class KShapeModel extends ScalaTimeSeriesClusteringModel<Double> {
    public KShapeModel(final com.ibm.research.time_series.ml.clustering.k_shape.containers.KShapeModel model) {
        super(model);
    }
}
