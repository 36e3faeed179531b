/*
 * Holds one series of any value type and forwards each call to the MathLikeImplicits$ singleton
 * with the series first. The two segmentation methods return a new series of segments. The four
 * distance methods compare the whole series with other and return one double.
 */
package com.ibm.research.time_series.transforms.scala_api.utils;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries;
import com.ibm.research.time_series.core.utils.Segment;

import scala.Function2;

/**
 * Segmentation and distance extensions of a series of any value type; each delegates to
 * {@link MathLikeImplicits$} with this series as the first argument.
 */
public class GenericTimeSeriesFunctions<T> {
    private final ScalaTimeSeries<T> s;

    public GenericTimeSeriesFunctions(ScalaTimeSeries<T> s) {
        this.s = s;
    }

    /**
     * sleepTimeNanos is forwarded as is; no unit conversion happens here.
     */
    public ScalaTimeSeries<Segment<T>> segmentBySleepTime(long sleepTimeNanos) {
        return MathLikeImplicits$.MODULE$.segmentBySleepTime(s, sleepTimeNanos);
    }

    /**
     * threshold, delta and tauNanos are forwarded unchanged and in the same order.
     */
    public ScalaTimeSeries<Segment<T>> segmentByBursts(double threshold, double delta, long tauNanos) {
        return MathLikeImplicits$.MODULE$.segmentByBursts(s, threshold, delta, tauNanos);
    }

    public double nonConstraintDTW(ScalaTimeSeries<T> other, Function2<Observation<T>, Observation<T>, Object> dist) {
        return MathLikeImplicits$.MODULE$.nonConstraintDTW(s, other, dist);
    }

    /**
     * dist takes bare values here, but whole observations in the three DTW methods.
     */
    public double manhattanDistance(ScalaTimeSeries<T> other, Function2<T, T, Object> dist) {
        return MathLikeImplicits$.MODULE$.manhattanDistance(s, other, dist);
    }

    /**
     * This method and sakoeChibaDtw are spelled with a lower-case "Dtw", unlike nonConstraintDTW,
     * and callers must match that spelling.
     */
    public double itakuraParallelogramDtw(ScalaTimeSeries<T> other, Function2<Observation<T>, Observation<T>, Object> dist, int maxSlope, double k) {
        return MathLikeImplicits$.MODULE$.itakuraParallelogramDtw(s, other, dist, maxSlope, k);
    }

    public double sakoeChibaDtw(ScalaTimeSeries<T> other, Function2<Observation<T>, Observation<T>, Object> dist, int R) {
        return MathLikeImplicits$.MODULE$.sakoeChibaDtw(s, other, dist, R);
    }
}
