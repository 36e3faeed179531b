/*
 * Holds one series of segments in a final field and forwards every call to the MathLikeImplicits$
 * singleton, with that series first and the caller's arguments after it unchanged. Methods named
 * name$default$N return the default for the Nth argument of name, following the Scala naming
 * scheme. They call the singleton's name$default$(N+1) because there the series itself is argument
 * one.
 */
package com.ibm.research.time_series.transforms.scala_api.utils;

import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.transforms.reducers.math.CDF;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.TransformType;

import scala.Tuple2;
import scala.collection.Seq;

/**
 * Math extensions of a series of segments of (boxed) doubles: one result per segment, each
 * delegating to {@link MathLikeImplicits$} with this series as the first argument.
 */
public class DoubleSegmentTimeSeriesFunctions {
    private final ScalaTimeSeries<Segment<Object>> s;

    public DoubleSegmentTimeSeriesFunctions(ScalaTimeSeries<Segment<Object>> s) {
        this.s = s;
    }

    public ScalaTimeSeries<double[]> histograms(double min, double max, int numBuckets, boolean normalize) {
        return MathLikeImplicits$.MODULE$.histograms(s, min, max, numBuckets, normalize);
    }

    /**
     * Default for normalize, the fourth argument of histograms; it is index 5 on the singleton
     * because the series comes first there.
     */
    public boolean histograms$default$4() {
        return MathLikeImplicits$.MODULE$.histograms$default$5(s);
    }

    public ScalaTimeSeries<CDF> cdfs(double min, double max, int numBuckets, boolean normalize) {
        return MathLikeImplicits$.MODULE$.cdfs(s, min, max, numBuckets, normalize);
    }

    /**
     * Same shift as above: normalize is argument 4 here and 5 on the singleton.
     */
    public boolean cdfs$default$4() {
        return MathLikeImplicits$.MODULE$.cdfs$default$5(s);
    }

    /**
     * other is passed as the second series, and the singleton decides how its segments pair with
     * this series' segments. Each result holds a Scala Seq and a boxed value.
     */
    public ScalaTimeSeries<Tuple2<Seq<Object>, Object>> sbdWithShifts(ScalaTimeSeries<Segment<Object>> other) {
        return MathLikeImplicits$.MODULE$.sbdWithShifts(s, other);
    }

    public ScalaTimeSeries<Object> sbds(ScalaTimeSeries<Segment<Object>> other) {
        return MathLikeImplicits$.MODULE$.sbds(s, other);
    }

    public ScalaTimeSeries<Object> sums() {
        return MathLikeImplicits$.MODULE$.sums(s);
    }

    public ScalaTimeSeries<Object> averages() {
        return MathLikeImplicits$.MODULE$.averages(s);
    }

    public ScalaTimeSeries<Object> correlations(ScalaTimeSeries<Segment<Object>> other) {
        return MathLikeImplicits$.MODULE$.correlations(s, other);
    }

    public ScalaTimeSeries<double[]> crossCorrelations(ScalaTimeSeries<Segment<Object>> other) {
        return MathLikeImplicits$.MODULE$.crossCorrelations(s, other);
    }

    public ScalaTimeSeries<double[]> autoCorrelations() {
        return MathLikeImplicits$.MODULE$.autoCorrelations(s);
    }

    public ScalaTimeSeries<double[]> convolves(ScalaTimeSeries<Segment<Object>> other) {
        return MathLikeImplicits$.MODULE$.convolves(s, other);
    }

    /**
     * type picks forward or inverse; the result series holds one Complex array per segment.
     */
    public ScalaTimeSeries<Complex[]> ffts(TransformType type) {
        return MathLikeImplicits$.MODULE$.ffts(s, type);
    }
}
