/*
 * Holds one series of segments of any type T and forwards each distance call to the
 * MathLikeImplicits$ singleton with the series first, giving one distance per pair of segments.
 * The DTW variants take a distance over whole observations, while manhattanDistances takes one
 * over bare values. Each dist returns Object, which is how a Scala Function2 with a primitive
 * result is seen from Java.
 */
package com.ibm.research.time_series.transforms.scala_api.utils;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries;
import com.ibm.research.time_series.core.utils.Segment;

import scala.Function2;

/**
 * Distance extensions of a series of segments: one distance per pair of segments, each
 * delegating to {@link MathLikeImplicits$} with this series as the first argument.
 */
public class GenericSegmentTimeSeriesFunctions<T> {
    private final ScalaTimeSeries<Segment<T>> s;

    public GenericSegmentTimeSeriesFunctions(ScalaTimeSeries<Segment<T>> s) {
        this.s = s;
    }

    public ScalaTimeSeries<Object> nonConstraintDTWs(ScalaTimeSeries<Segment<T>> other, Function2<Observation<T>, Observation<T>, Object> dist) {
        return MathLikeImplicits$.MODULE$.nonConstraintDTWs(s, other, dist);
    }

    public ScalaTimeSeries<Object> manhattanDistances(ScalaTimeSeries<Segment<T>> other, Function2<T, T, Object> dist) {
        return MathLikeImplicits$.MODULE$.manhattanDistances(s, other, dist);
    }

    /**
     * maxSlope and k shape the Itakura parallelogram and are forwarded unchanged.
     */
    public ScalaTimeSeries<Object> itakuraParallelogramDTWs(ScalaTimeSeries<Segment<T>> other, Function2<Observation<T>, Observation<T>, Object> dist, int maxSlope, double k) {
        return MathLikeImplicits$.MODULE$.itakuraParallelogramDTWs(s, other, dist, maxSlope, k);
    }

    /**
     * R, the Sakoe-Chiba band width, is forwarded unchanged.
     */
    public ScalaTimeSeries<Object> sakoeChibaDTWs(ScalaTimeSeries<Segment<T>> other, Function2<Observation<T>, Observation<T>, Object> dist, int R) {
        return MathLikeImplicits$.MODULE$.sakoeChibaDTWs(s, other, dist, R);
    }
}
