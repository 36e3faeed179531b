/*
 * Provides the Scala companion singleton for ScalaTimeSeriesClusteringModel: apply wraps a Java
 * TimeSeriesClusteringModel, and unapply extracts that model back for pattern matching.
 */
package com.ibm.research.time_series.ml.scala_api.clustering;

import com.ibm.research.time_series.ml.clustering.TimeSeriesClusteringModel;

import scala.Option;

public final  class ScalaTimeSeriesClusteringModel$   implements scala.Serializable {
    public static ScalaTimeSeriesClusteringModel$ MODULE$;

    public final String toString()  { return "ScalaTimeSeriesClusteringModel"; }

    /**
     * Builds a new wrapper on every call; wrappers are not cached per model.
     */
    public final <V> ScalaTimeSeriesClusteringModel<V> apply (final TimeSeriesClusteringModel<V> model) {
        return new ScalaTimeSeriesClusteringModel<>(model);
    }
    /** Returns None if the input is null else returns the wrapped model in a Some */
    public final <V> Option<TimeSeriesClusteringModel<V>> unapply (final  ScalaTimeSeriesClusteringModel<V> scalaModel) 
        { return scalaModel==null ? (Option<TimeSeriesClusteringModel<V>>) (Object) scala.None$.MODULE$ : 
            ((Option<TimeSeriesClusteringModel<V>>) (Object) (new scala.Some(scalaModel.model())));}
    /**
     * On deserialization the shared MODULE$ instance replaces the read copy, so callers keep a
     * single companion.
     */
    private Object readResolve() {
        return ScalaTimeSeriesClusteringModel$.MODULE$; 
    }
    /**
     * Private; the static initializer calls it once, and it stores itself in MODULE$.
     */
    private ScalaTimeSeriesClusteringModel$() {
        MODULE$ = this;
    }
    static {
        new ScalaTimeSeriesClusteringModel$();
    }
}
