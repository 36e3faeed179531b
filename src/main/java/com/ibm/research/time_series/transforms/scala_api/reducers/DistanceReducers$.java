/*
 * Wraps the Java distance reducers for Scala callers, turning Scala functions into the Java
 * distance-calculator interface and converting Java results into Scala tuples, arrays and
 * sequences. Each factory returns a BinaryReducer over two segments; dl, the DTW variants and sbd
 * return the Java reducer with only its generic types relabelled, while dlWithAlignment and
 * sbdWithShift wrap it to convert its output. The private helper toDistanceCalculator serves the
 * three DTW variants whose distance function compares whole observations. The single instance is
 * reached through MODULE$.
 */
package com.ibm.research.time_series.transforms.scala_api.reducers;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.transforms.reducers.distance.dl.algorithm.DLPair;
import com.ibm.research.time_series.transforms.reducers.distance.dl.algorithm.IMatcher;
import com.ibm.research.time_series.transforms.reducers.distance.dtw.algorithm.IObjectDistanceCalculator;

import java.io.Serializable;
import java.util.List;

import scala.Function1;
import scala.Function2;
import scala.Predef$;
import scala.Tuple2;
import scala.collection.JavaConverters$;
import scala.collection.Seq;
import scala.collection.TraversableLike;
import scala.collection.TraversableOnce;
import scala.collection.mutable.Buffer$;
import scala.reflect.ClassTag$;
import scala.runtime.BoxesRunTime;
import scala.runtime.ScalaRunTime$;

public final class DistanceReducers$ {
    public static DistanceReducers$ MODULE$;

    static {
        new DistanceReducers$();
    }

    public final <T> BinaryReducer<T, T, Object> dl(final IMatcher<T> matcher) {
        return (BinaryReducer) com.ibm.research.time_series.transforms.reducers.distance.DistanceReducers.dl(matcher);
    }

    public final <T> BinaryReducer<T, T, Tuple2<Object, int[][]>> dlWithAlignment(final IMatcher<T> matcher) {
        return new BinaryReducer<T, T, Tuple2<Object, int[][]>>() {
            // Builds a fresh Java reducer for each segment pair, then converts its DLPair: the
            // Double in first becomes an unboxed double and the list of int[] in second becomes an
            // int[][] through a ClassTag for int[]. Example: (2.0, [[0,0],[1,2]]) becomes (2.0,
            // {{0,0},{1,2}}).
            public Tuple2<Object, int[][]> reduceSegment(final Segment<T> a, final Segment<T> b) {
                final DLPair out = (DLPair)com.ibm.research.time_series.transforms.reducers.distance.DistanceReducers.dlWithAlignment(matcher).reduceSegment((com.ibm.research.time_series.core.utils.Segment<T>)a, (com.ibm.research.time_series.core.utils.Segment<T>)b);
                return new Tuple2<Object, int[][]>(Predef$.MODULE$.Double2double((Double)out.getFirst()), (int[][])((TraversableOnce)JavaConverters$.MODULE$.asScalaBufferConverter((List)out.getSecond()).asScala()).toArray(ClassTag$.MODULE$.apply((Class)ScalaRunTime$.MODULE$.arrayClass(Integer.TYPE))));
            }
        };
    }
    
    /**
     * Scala distance functions return a boxed Object, so each result is unboxed to the double the
     * Java DTW code expects; shared by nonConstraintDtw, itakuraParallelogramDtw and
     * sakoeChibaDtw.
     */
    private static <T> IObjectDistanceCalculator<Observation<T>> toDistanceCalculator(final Function2<Observation<T>, Observation<T>, Object> distanceCalculator) {
    	return new IObjectDistanceCalculator<Observation<T>>() {

			@Override
			public double distance(Observation<T> o1, Observation<T> o2) {
				return BoxesRunTime.unboxToDouble(distanceCalculator.apply(o1, o2));
			}
    	};
    }

    public final <T> BinaryReducer<T, T, Object> nonConstraintDtw(final Function2<Observation<T>, Observation<T>, Object> distanceCalculator) {
        return (BinaryReducer) com.ibm.research.time_series.transforms.reducers.distance.DistanceReducers.nonConstraintDtw(toDistanceCalculator(distanceCalculator));
    }

    /**
     * Unlike the other DTW factories, the distance function here compares raw values of type T
     * rather than whole observations, so it needs its own inline adapter instead of
     * toDistanceCalculator.
     */
    public final <T> BinaryReducer<T, T, Object> nonTimewarpedDtw(final Function2<T, T, Object> distanceCalculator) {
        return (BinaryReducer) com.ibm.research.time_series.transforms.reducers.distance.DistanceReducers.nonTimewarpedDtw(new IObjectDistanceCalculator<T>() {
			@Override
			public double distance(T o1, T o2) {
				return BoxesRunTime.unboxToDouble(distanceCalculator.apply(o1, o2));
			}
        });
    }

    /**
     * s and alpha are passed unchanged to the Java factory.
     */
    public final <T> BinaryReducer<T, T, Object> itakuraParallelogramDtw(final Function2<Observation<T>, Observation<T>, Object> distanceCalculator, final int s, final double alpha) {
        return (BinaryReducer) com.ibm.research.time_series.transforms.reducers.distance.DistanceReducers.itakuraParallelogramDtw(toDistanceCalculator(distanceCalculator), s, alpha);
    }

    public final <T> BinaryReducer<T, T, Object> sakoeChibaDtw(final Function2<Observation<T>, Observation<T>, Object> distanceCalculator, final int windowSize) {
        return (BinaryReducer) com.ibm.research.time_series.transforms.reducers.distance.DistanceReducers.sakoeChibaDtw(toDistanceCalculator(distanceCalculator), windowSize);
    }

    public final BinaryReducer<Object, Object, Tuple2<Seq<Object>, Object>> sbdWithShift() {
        // The inner reducer is typed on Double to match the Java sbdWithShift and then cast to
        // Object types for Scala callers; the cast changes no values.
        return (BinaryReducer<Object, Object, Tuple2<Seq<Object>, Object>>) (BinaryReducer) new BinaryReducer<Double, Double, Tuple2<Seq<Object>, Object>>() {
            public Tuple2<Seq<Object>, Object> reduceSegment(final Segment<Double> a, final Segment<Double> b) {
                final Pair<List<Double>, Double> out = (Pair<List<Double>, Double>)com.ibm.research.time_series.transforms.reducers.distance.DistanceReducers.sbdWithShift().reduceSegment((com.ibm.research.time_series.core.utils.Segment<Double>)a, (com.ibm.research.time_series.core.utils.Segment<Double>)b);
                // The Java list in left is wrapped as a Scala Buffer and each boxed Double
                // unboxed, giving a Seq of doubles, and the Double in right is unboxed. Example:
                // ([0.1, 0.2], 0.5) becomes (Seq(0.1, 0.2), 0.5).
                return new Tuple2<Seq<Object>, Object>((Seq<Object>)((TraversableLike)JavaConverters$.MODULE$.asScalaBufferConverter((List)out.left).asScala()).map((Function1 & Serializable) x -> Predef$.MODULE$.Double2double((Double) x), Buffer$.MODULE$.canBuildFrom()), Predef$.MODULE$.Double2double(out.right));
            }
        };
    }

    public final BinaryReducer<Object, Object, Object> sbd() {
        return (BinaryReducer<Object, Object, Object>) (BinaryReducer) com.ibm.research.time_series.transforms.reducers.distance.DistanceReducers.sbd();
    }

    /**
     * Runs once from the static initializer and publishes the instance through MODULE$.
     */
    private DistanceReducers$() {
        MODULE$ = this;
    }
}
