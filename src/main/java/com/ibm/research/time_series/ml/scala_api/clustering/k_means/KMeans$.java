/*
 * Trains k-means over a ScalaMultiTimeSeries by adapting Scala functions to the Java KMeans
 * trainer. Each train method first asks the InitialCentroidGetter for seed series, giving it a
 * DistanceComputer built from the caller's distance. It then wraps the distance and weighted-sum
 * functions in the Java interfaces and turns the seeds into a Java list. These go to the Java
 * trainer with numClusters and convergenceThreshold, and its result is wrapped in a Scala model
 * container. The constraint variant takes a distance between single values; the non-constraint
 * variant takes one between whole bound series.
 */
package com.ibm.research.time_series.ml.scala_api.clustering.k_means;

import com.ibm.research.time_series.core.scala_api.TSFunctionUtils$;
import com.ibm.research.time_series.core.scala_api.multi_timeseries.ScalaMultiTimeSeries;
import com.ibm.research.time_series.core.scala_api.utils.Implicits$ObservationCollectionImplicits;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.ml.clustering.k_means.functions.DistanceComputer;
import com.ibm.research.time_series.ml.clustering.k_means.functions.WeightedSumFunction;
import com.ibm.research.time_series.ml.scala_api.clustering.k_means.containers.ConstraintKMeansModel;
import com.ibm.research.time_series.ml.scala_api.clustering.k_means.containers.NonConstraintKMeansModel;
import com.ibm.research.time_series.transforms.reducers.distance.dtw.algorithm.IObjectDistanceCalculator;
import com.ibm.research.time_series.transforms.scala_api.utils.GenericTimeSeriesFunctions;
import com.ibm.research.time_series.transforms.scala_api.utils.Implicits$;

import java.io.Serializable;

import scala.Function2;
import scala.Function4;
import scala.Predef$;
import scala.collection.JavaConverters$;
import scala.runtime.BoxesRunTime;

public final class KMeans$ implements Serializable {
    public static KMeans$ MODULE$;

    static {
        new KMeans$();
    }

    /**
     * d compares two values and returns a boxed double; weightedSum receives two values with their
     * weights as boxed doubles and returns the combined value.
     */
    public final <T> ConstraintKMeansModel<T> trainConstraint(
            final ScalaMultiTimeSeries<?, T> mts, final Function2<T, T, Object> d, 
            final Function4<T, T, Object, Object, T> weightedSum,
            final KMeans$InitialCentroidGetter<T> initialCentroidGetter, 
            final int numClusters, final double convergenceThreshold) {
        // Seeding needs a distance between series, so the per-value d is lifted here to a
        // Manhattan distance between two bound series.
        final scala.collection.Iterable<BoundTimeSeries<T>> initialCentroids = 
                initialCentroidGetter.get(mts, new DistanceComputer<T>() {
            public final Double computeTimeSeriesDistance (final BoundTimeSeries<T> s1, final BoundTimeSeries<T> s2) {
                    // manhattan distance between both series using the element distance d
                    final Implicits$ObservationCollectionImplicits implicits1 =
                            com.ibm.research.time_series.core.scala_api.utils.Implicits$.MODULE$.
                            ObservationCollectionImplicits(s1);
                    // Both sides use the default TRS argument of timeSeries, so neither series is
                    // given an explicit time reference.
                    final TRS trs1 = implicits1.timeSeries$default$1();
                    final GenericTimeSeriesFunctions functions =
                            Implicits$.MODULE$.toGenericTimeSeriesFunctions(implicits1.timeSeries(trs1));
                    final Implicits$ObservationCollectionImplicits implicits2 =
                            com.ibm.research.time_series.core.scala_api.utils.Implicits$.MODULE$.
                            ObservationCollectionImplicits(s2);
                    final TRS trs2 = implicits2.timeSeries$default$1();
                    // The primitive result is reboxed as java.lang.Double to fit
                    // DistanceComputer's return type.
                    return Predef$.MODULE$.double2Double(functions.manhattanDistance(implicits2.timeSeries(trs2), d));
            }
        });
        // The getter runs before training because its seeds are an input of the Java trainer; they
        // are turned into a Seq and viewed as a java.util.List.
        return new ConstraintKMeansModel<T>(com.ibm.research.time_series.ml.clustering.k_means.KMeans.trainConstraint(
                mts.mts(), 
                new IObjectDistanceCalculator<T>() {
            // A Scala Function2 returns Object, so the boxed result is unboxed to a primitive
            // double for the Java interface.
            public final double distance(final T o1, final T o2) {
                    return BoxesRunTime.unboxToDouble(d.apply(o1, o2));
            }
        }, 
                new WeightedSumFunction<T>() {
            public final  T  apply(final T o1, final T o2, final double w1, final double w2) {
                    // The primitive weights are boxed for the Scala Function4, and the Object
                    // result is cast back to T.
                    return (T)weightedSum.apply(o1, o2, BoxesRunTime.boxToDouble(w1), BoxesRunTime.boxToDouble(w2));
            }
        }, 
                JavaConverters$.MODULE$.seqAsJavaListConverter(initialCentroids.toSeq()).asJava(), 
                        numClusters, 
                        convergenceThreshold));
    }
    /**
     * Here d already compares whole bound series, so it is used directly for both seeding and
     * training, unlike trainConstraint, which lifts a per-value distance.
     */
    public final <T> NonConstraintKMeansModel<T> trainNonConstraint(
            final ScalaMultiTimeSeries<?, T> mts, 
            final Function2<BoundTimeSeries<T>, BoundTimeSeries<T>, Object> d, 
            final Function4<T, T, Object, Object, T> weightedSum,
            final KMeans$InitialCentroidGetter<T> initialCentroidGetter, 
            final int numClusters, final double convergenceThreshold) {
        final scala.collection.Iterable<BoundTimeSeries<T>> initialCentroids = 
                initialCentroidGetter.get(mts, new DistanceComputer<T>() {
            public final Double computeTimeSeriesDistance(
                    final BoundTimeSeries<T> s1, final BoundTimeSeries<T> s2) {
                // d's boxed Object result is unboxed and reboxed as java.lang.Double.
                return Predef$.MODULE$.double2Double(BoxesRunTime.unboxToDouble(
                        d.apply(s1, s2)));
            }
        });
        // The training distance is a lambda cast to the intersection of Function2 with Java and
        // Scala Serializable, so it is serializable when passed to TSFunctionUtils.bMapFunction.
        return new NonConstraintKMeansModel<T>(com.ibm.research.time_series.ml.clustering.k_means.KMeans.trainNonConstraint(
                mts.mts(), 
                TSFunctionUtils$.MODULE$.bMapFunction ((Function2<BoundTimeSeries<T>, BoundTimeSeries<T>, java.lang.Double>
                & Serializable & scala.Serializable) (t1, t2) -> Predef$.MODULE$.double2Double(BoxesRunTime.unboxToDouble(d.apply(t1, t2)))), 
                new WeightedSumFunction<T>() {
            // Same boxing of weights as in trainConstraint; the Function4 is typed to return T, so
            // no cast is needed.
            public final T apply(final T o1, final T o2, final double w1, final double w2) {
                return weightedSum.apply(o1, o2, BoxesRunTime.boxToDouble(w1), BoxesRunTime.boxToDouble(w2));
            }
        }, 
                JavaConverters$.MODULE$.seqAsJavaListConverter(initialCentroids.toSeq()).asJava(), 
                        numClusters, 
                        convergenceThreshold));
    }
    /**
     * Stores itself in MODULE$; the static initializer runs it once.
     */
    private KMeans$() {
        MODULE$ = this;
    }
}
