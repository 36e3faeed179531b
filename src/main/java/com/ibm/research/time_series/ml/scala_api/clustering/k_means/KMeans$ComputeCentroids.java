/*
 * An initial-centroid getter that computes numCentroids seed series from the input multi-series
 * with KMeansUtils.computeSeedCentroids, using the distance computer that the trainer supplies. It
 * also carries the Scala case-class members (copy, product access, equality, hashing), all keyed
 * on that single count.
 */
package com.ibm.research.time_series.ml.scala_api.clustering.k_means;

import com.ibm.research.time_series.core.scala_api.multi_timeseries.ScalaMultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.ml.clustering.k_means.KMeansUtils;
import com.ibm.research.time_series.ml.clustering.k_means.functions.DistanceComputer;

import scala.Serializable;
import scala.collection.JavaConverters$;
import scala.runtime.Statics;

public  class KMeans$ComputeCentroids<T>  
    implements KMeans$InitialCentroidGetter<T>, scala.Product, Serializable {
    public int numCentroids() { return this.numCentroids; }
  
    /**
     * The Java list of seeds is returned as a Scala mutable Buffer view; with a count of 3,
     * computeSeedCentroids is asked for 3 seed series.
     */
    public scala.collection.mutable.Buffer<BoundTimeSeries<T>> 
    get (final ScalaMultiTimeSeries<?, T>  mts, final DistanceComputer<T> distanceComputer) {
        return JavaConverters$.MODULE$.asScalaBufferConverter(
                KMeansUtils.computeSeedCentroids(mts.mts(), distanceComputer, numCentroids())).asScala();
    }
    /**
     * Returns a fresh getter with the given count; copy$default$1 supplies the current count when
     * no count is given.
     */
    public <T>  KMeans$ComputeCentroids<T> copy (final int numCentroids) {
        return new KMeans$ComputeCentroids<T>(numCentroids);
    }
    public <T> int copy$default$1() { return numCentroids(); }
    public String  productPrefix()  { return "ComputeCentroids"; }
    public int productArity()  { return 1; }
    /**
     * Index 0 yields the boxed count; any other index throws IndexOutOfBoundsException with the
     * index as its message.
     */
    public Object productElement (final int idx) {
        switch (idx) { case 0 : return scala.runtime.BoxesRunTime.boxToInteger(numCentroids());
            default : throw new IndexOutOfBoundsException (
                    scala.runtime.BoxesRunTime.boxToInteger(idx).toString());
        }
    }
    public scala.collection.Iterator<Object> productIterator() {
        return scala.runtime.ScalaRunTime$.MODULE$.typedProductIterator(this);
    }
    
    public boolean canEqual(final Object o)  { return o instanceof  KMeans$ComputeCentroids; }
    /**
     * Mixes only numCentroids into a fixed seed and finalizes with arity 1, so getters with equal
     * counts hash alike, which matches equals.
     */
    public int hashCode() { return Statics.finalizeHash(Statics.mix(-889275714, numCentroids()), 1); }
    public String toString() { return scala.runtime.ScalaRunTime$.MODULE$._toString(this); }
     
    /**
     * Equal when the other object is a ComputeCentroids with the same count that also accepts this
     * through canEqual; ComputeCentroids(3) equals ComputeCentroids(3) whatever T is.
     */
    public boolean equals(final Object other) {
        if (this == other) { return true; } 
        else {
            final boolean cond =  (other instanceof KMeans$ComputeCentroids); 
            if ( cond) {
                final KMeans$ComputeCentroids<?> that = ((KMeans$ComputeCentroids<?>)other);
                return 
                        numCentroids() == that.numCentroids() && that.canEqual(this);
            } else return false;
        }
    }
    /**
     * The field is set before Product.$init$ runs.
     */
    public KMeans$ComputeCentroids (final int numCentroids) {
        this.numCentroids = numCentroids;
        scala.Product.$init$(this);
    }
    private final int numCentroids;

}
