/*
 * Companion singleton for ComputeCentroids: apply builds a getter for a given centroid count, and
 * unapply exposes that count for pattern matching.
 */
package com.ibm.research.time_series.ml.scala_api.clustering.k_means;

import scala.Option;

public  class KMeans$ComputeCentroids$   implements scala.Serializable {
    public static KMeans$ComputeCentroids$ MODULE$;

    public final String toString() { return "ComputeCentroids"; }
    public <T> KMeans$ComputeCentroids<T> apply (final int numCentroids) {
        return new KMeans$ComputeCentroids<>(numCentroids);
    }
    /**
     * Returns None for null, otherwise a Some holding numCentroids boxed as an Integer.
     */
    public <T> Option<Object> unapply (final KMeans$ComputeCentroids<T> computeCentroids) {
        return 
                (computeCentroids==null) ? (Option<Object>) (Object) scala.None$.MODULE$ : 
                    ((Option<Object>) (Object)(new scala.Some(scala.runtime.BoxesRunTime.boxToInteger(computeCentroids.numCentroids()))));
    }
    public KMeans$ComputeCentroids$() {
        MODULE$ = this;
    }
     /**
      * Deserialization resolves to the shared MODULE$ instance.
      */
     private Object readResolve () { return KMeans$ComputeCentroids$.MODULE$; }
    static {
        new  KMeans$ComputeCentroids$();
    } 
}
