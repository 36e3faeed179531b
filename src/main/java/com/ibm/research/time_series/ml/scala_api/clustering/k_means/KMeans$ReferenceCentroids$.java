/*
 * Companion singleton for ReferenceCentroids: apply wraps a caller-given sequence of seed series,
 * and unapplySeq returns it for sequence pattern matching.
 */
package com.ibm.research.time_series.ml.scala_api.clustering.k_means;

import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;

import scala.Option;
import scala.collection.Seq;

public  class KMeans$ReferenceCentroids$   implements scala.Serializable {
    public static KMeans$ReferenceCentroids$ MODULE$;

    public final String toString() { return "ReferenceCentroids"; }
    public <T> KMeans$ReferenceCentroids<T> apply (final Seq<BoundTimeSeries<T>> iterable) {
        return new KMeans$ReferenceCentroids<T>(iterable);
    }
    /**
     * Returns None for null, otherwise a Some of the stored sequence itself.
     */
    public <T>  Option<Seq<BoundTimeSeries<T>>> 
    unapplySeq (final KMeans$ReferenceCentroids<T> referenceCentroids) {
        return 
                (referenceCentroids) == null ? (Option<Seq<BoundTimeSeries<T>>>) (Object) scala.None$.MODULE$  : 
                    ((Option<Seq<BoundTimeSeries<T>>>) (Object) (new scala.Some(referenceCentroids.iterable())));
    }
    public KMeans$ReferenceCentroids$ () {
        MODULE$ = this;
    }
    /**
     * Deserialization resolves to the shared MODULE$ instance.
     */
    private Object readResolve ()  { return KMeans$ReferenceCentroids$.MODULE$; }
    
    static {
        new KMeans$ReferenceCentroids$();
    }
}
