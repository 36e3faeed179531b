/*
 * Holds one series of boxed doubles and forwards every call to the MathLikeImplicits$ singleton,
 * with the series first and the other arguments passed through unchanged. Some calls reduce the
 * whole series to one value or array (sum, fft, correlation). Others return a new series, as the
 * resampling, z-score, test and segmentation calls do. Methods named name$default$N return the
 * default for the Nth argument of name and call the singleton's name$default$(N+1), since the
 * series moves every index up by one there.
 */
package com.ibm.research.time_series.transforms.scala_api.utils;

import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.forecasting.anomaly.pointwise.BoundForecastingDetector;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.transforms.reducers.math.CDF;
import com.ibm.research.time_series.transforms.transformers.math.utils.Peaks;
import com.ibm.research.time_series.transforms.transformers.stats.augmented_dickey_fuller.AugmentedDickeyFullerTest;
import com.ibm.research.time_series.transforms.transformers.stats.granger.GrangerTestResult;
import com.ibm.research.time_series.transforms.transformers.stats.ljung_box.LjungBoxTest;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.TransformType;

import scala.Option;
import scala.Tuple2;
import scala.collection.Seq;

/**
 * Math extensions of a series of (boxed) doubles; each delegates to {@link MathLikeImplicits$}
 * with this series as the first argument.
 */
public class DoubleTimeSeriesFunctions {
    private final ScalaTimeSeries<Object> s;

    public DoubleTimeSeriesFunctions(ScalaTimeSeries<Object> s) {
        this.s = s;
    }

    public double[] histogram(double min, double max, int numBuckets, boolean normalize) {
        return MathLikeImplicits$.MODULE$.histogram(s, min, max, numBuckets, normalize);
    }

    /**
     * Default for normalize, the fourth argument of histogram; it is index 5 on the singleton
     * because the series comes first.
     */
    public boolean histogram$default$4() {
        return MathLikeImplicits$.MODULE$.histogram$default$5(s);
    }

    /**
     * Unlike histogram, cdf has no normalize argument and no default accessor here.
     */
    public CDF cdf(double min, double max, int numBuckets) {
        return MathLikeImplicits$.MODULE$.cdf(s, min, max, numBuckets);
    }

    /**
     * dt must always be given; the other three arguments have defaults from the three accessors
     * below.
     */
    public ScalaTimeSeries<Object> resampleLinear(long dt, double defaultValue, int minhops, int maxhops) {
        return MathLikeImplicits$.MODULE$.resampleLinear(s, dt, defaultValue, minhops, maxhops);
    }

    /**
     * The defaults for defaultValue, minhops and maxhops (arguments 2 to 4) each take dt and pass
     * it on with the series.
     */
    public double resampleLinear$default$2(long dt) {
        return MathLikeImplicits$.MODULE$.resampleLinear$default$3(s, dt);
    }

    public int resampleLinear$default$3(long dt) {
        return MathLikeImplicits$.MODULE$.resampleLinear$default$4(s, dt);
    }

    public int resampleLinear$default$4(long dt) {
        return MathLikeImplicits$.MODULE$.resampleLinear$default$5(s, dt);
    }

    /**
     * Same argument layout and default accessors as resampleLinear.
     */
    public ScalaTimeSeries<Object> resampleSpline(long dt, double defaultValue, int minhops, int maxhops) {
        return MathLikeImplicits$.MODULE$.resampleSpline(s, dt, defaultValue, minhops, maxhops);
    }

    public double resampleSpline$default$2(long dt) {
        return MathLikeImplicits$.MODULE$.resampleSpline$default$3(s, dt);
    }

    public int resampleSpline$default$3(long dt) {
        return MathLikeImplicits$.MODULE$.resampleSpline$default$4(s, dt);
    }

    public int resampleSpline$default$4(long dt) {
        return MathLikeImplicits$.MODULE$.resampleSpline$default$5(s, dt);
    }

    public ScalaTimeSeries<Object> differences() {
        return MathLikeImplicits$.MODULE$.differences(s);
    }

    public ScalaTimeSeries<Object> zscores() {
        return MathLikeImplicits$.MODULE$.zscores(s);
    }

    /**
     * type selects which peaks are sought; the result is a new series of boxed values.
     */
    public ScalaTimeSeries<Object> detectPeaks(Peaks type) {
        return MathLikeImplicits$.MODULE$.detectPeaks(s, type);
    }

    public ScalaTimeSeries<Object> detectAnomalies(IForecastingModel model, BoundForecastingDetector detector, boolean computeCDF) {
        return MathLikeImplicits$.MODULE$.detectAnomalies(s, model, detector, computeCDF);
    }

    /**
     * Default for computeCDF, the third argument of detectAnomalies.
     */
    public boolean detectAnomalies$default$3() {
        return MathLikeImplicits$.MODULE$.detectAnomalies$default$4(s);
    }

    public double average() {
        return MathLikeImplicits$.MODULE$.average(s);
    }

    public double sum() {
        return MathLikeImplicits$.MODULE$.sum(s);
    }

    /**
     * min and max return a Scala Option, so the singleton can report no value, while sum and
     * average always return a double.
     */
    public Option<Object> min() {
        return MathLikeImplicits$.MODULE$.min(s);
    }

    public Option<Object> max() {
        return MathLikeImplicits$.MODULE$.max(s);
    }

    /**
     * Gives back a Scala Seq paired with a boxed value for the two series as wholes; sbd below
     * returns only a double.
     */
    public Tuple2<Seq<Object>, Object> sbdWithShift(ScalaTimeSeries<Object> other) {
        return MathLikeImplicits$.MODULE$.sbdWithShift(s, other);
    }

    public double sbd(ScalaTimeSeries<Object> other) {
        return MathLikeImplicits$.MODULE$.sbd(s, other);
    }

    public ScalaTimeSeries<Object> awgn(double stddev, double mean) {
        return MathLikeImplicits$.MODULE$.awgn(s, stddev, mean);
    }

    /**
     * The two accessors give the defaults for stddev and mean, in that order, matching awgn's
     * arguments.
     */
    public double awgn$default$1() {
        return MathLikeImplicits$.MODULE$.awgn$default$2(s);
    }

    public double awgn$default$2() {
        return MathLikeImplicits$.MODULE$.awgn$default$3(s);
    }

    public ScalaTimeSeries<Object> mwgn(double mean) {
        return MathLikeImplicits$.MODULE$.mwgn(s, mean);
    }

    /**
     * Default for mean, the only argument of mwgn.
     */
    public double mwgn$default$1() {
        return MathLikeImplicits$.MODULE$.mwgn$default$2(s);
    }

    /**
     * Returns one array for the whole series, whereas ffts on a series of segments returns one
     * array per segment.
     */
    public Complex[] fft(TransformType type) {
        return MathLikeImplicits$.MODULE$.fft(s, type);
    }

    public double correlation(ScalaTimeSeries<Object> other) {
        return MathLikeImplicits$.MODULE$.correlation(s, other);
    }

    public double[] crossCorrelation(ScalaTimeSeries<Object> other) {
        return MathLikeImplicits$.MODULE$.crossCorrelation(s, other);
    }

    public double[] autoCorrelation() {
        return MathLikeImplicits$.MODULE$.autoCorrelation(s);
    }

    public double[] convolve(ScalaTimeSeries<Object> other) {
        return MathLikeImplicits$.MODULE$.convolve(s, other);
    }

    /**
     * Each statistical test returns a series of result objects rather than a single value; every
     * argument is forwarded untouched.
     */
    public ScalaTimeSeries<AugmentedDickeyFullerTest> testAugmentedDickeyFuller(int maxLags, int kMax, int model, double alpha) {
        return MathLikeImplicits$.MODULE$.testAugmentedDickeyFuller(s, maxLags, kMax, model, alpha);
    }

    public ScalaTimeSeries<GrangerTestResult> testGrangerCausality(ScalaTimeSeries<Object> other, long minLags, long maxLags, int model) {
        return MathLikeImplicits$.MODULE$.testGrangerCausality(s, other, minLags, maxLags, model);
    }

    public ScalaTimeSeries<LjungBoxTest> testLjungBox(long minLags, long maxLags, int model, long steps) {
        return MathLikeImplicits$.MODULE$.testLjungBox(s, minLags, maxLags, model, steps);
    }

    public ScalaTimeSeries<Segment<Object>> segmentByRegression(double fitThreshold, int lookahead, boolean asSegments) {
        return MathLikeImplicits$.MODULE$.segmentByRegression(s, fitThreshold, lookahead, asSegments);
    }

    /**
     * Default for asSegments, the third argument of segmentByRegression.
     */
    public boolean segmentByRegression$default$3() {
        return MathLikeImplicits$.MODULE$.segmentByRegression$default$4(s);
    }

    public ScalaTimeSeries<Segment<Object>> segmentByStatisticalChangePoint(int lagWindow, double zscore) {
        return MathLikeImplicits$.MODULE$.segmentByStatisticalChangePoint(s, lagWindow, zscore);
    }

    /**
     * Default for lagWindow, the first argument of segmentByStatisticalChangePoint.
     */
    public int segmentByStatisticalChangePoint$default$1() {
        return MathLikeImplicits$.MODULE$.segmentByStatisticalChangePoint$default$2(s);
    }

    /**
     * Default for zscore, the second argument.
     */
    public double segmentByStatisticalChangePoint$default$2() {
        return MathLikeImplicits$.MODULE$.segmentByStatisticalChangePoint$default$3(s);
    }

    /**
     * There is no default accessor for h, so callers must always supply it.
     */
    public ScalaTimeSeries<Segment<Object>> segmentByCusum(double h) {
        return MathLikeImplicits$.MODULE$.segmentByCusum(s, h);
    }
}
