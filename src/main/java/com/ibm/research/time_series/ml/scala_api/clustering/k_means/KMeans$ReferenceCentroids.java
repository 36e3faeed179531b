/*
 * An initial-centroid getter that returns a fixed, caller-supplied sequence of bound series as the
 * seeds and ignores the data and the distance. It also carries the Scala case-class members
 * (product access, equality, hashing, toString) over that one sequence.
 */
package com.ibm.research.time_series.ml.scala_api.clustering.k_means;

import com.ibm.research.time_series.core.scala_api.multi_timeseries.ScalaMultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.ml.clustering.k_means.functions.DistanceComputer;

import scala.Serializable;
import scala.collection.Seq;

public  class KMeans$ReferenceCentroids<T> 
implements KMeans$InitialCentroidGetter<T>, scala.Product,  Serializable {
    public Seq<BoundTimeSeries<T>> iterable() { return iterable; }
    /**
     * Neither argument is used: every call returns the same stored sequence, so the number of
     * seeds is its length, and the result is null if the getter was built with null.
     */
    public Seq<BoundTimeSeries<T>>  get (
            final ScalaMultiTimeSeries<?, T> mts, final DistanceComputer<T> distanceComputer) {
        return iterable();
    }
    public String productPrefix() { return "ReferenceCentroids"; }
    public int productArity() { return 1; }
    /**
     * Index 0 yields the sequence; any other index throws IndexOutOfBoundsException with the index
     * as its message.
     */
    public Object productElement (final int idx) {
        switch (idx) { case 0 :  return iterable();
            default : throw new IndexOutOfBoundsException(
                    scala.runtime.BoxesRunTime.boxToInteger(idx).toString()); 
        }
    }
    public scala.collection.Iterator<Object> productIterator() {
        return  scala.runtime.ScalaRunTime$.MODULE$.typedProductIterator(this);
    }
    public boolean canEqual (final Object o) {
        return o instanceof KMeans$ReferenceCentroids;
    }
    /**
     * Hashing goes through ScalaRunTime's product hash over the product's elements, so getters
     * holding equal sequences hash alike.
     */
    public int hashCode() {
        return scala.runtime.ScalaRunTime$.MODULE$._hashCode(this);
    }
    public String toString() {
        return scala.runtime.ScalaRunTime$.MODULE$._toString(this);
    }
    public boolean equals(final Object o) {
        if (this == o) { return true; } 
        else {
            boolean isReferenceCentroids;
            boolean result;
            if ((o instanceof KMeans$ReferenceCentroids)) { isReferenceCentroids = true;  } 
            else { isReferenceCentroids = false; } 
            if ( isReferenceCentroids) {
                final KMeans$ReferenceCentroids<?> that = ((KMeans$ReferenceCentroids<?>)o);
                final Seq<?> seq = iterable();
                final Seq<?>  thatSeq = that.iterable();
                // The sequences are compared null-safely with Seq.equals, so two getters built
                // with null are equal; canEqual must also accept this.
                if (seq == null ? thatSeq == null : seq.equals(thatSeq)) {
                    if (that.canEqual(this)) { result= true; } 
                    else {result = false; } 
                } else {result = false;} 
            } 
            else { result = false; }
            return result;
        }
    }
    
    /**
     * The field is set before Product.$init$ runs.
     */
    public KMeans$ReferenceCentroids (final Seq<BoundTimeSeries<T>> iterable) {
        this.iterable = iterable;
        scala.Product.$init$(this);
    }
    
    private final Seq<BoundTimeSeries<T>> iterable;
}
