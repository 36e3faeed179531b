/*
 * Gives Scala time series a set of math, statistics, distance and segmentation operations as thin
 * forwarding methods on one shared singleton. Each operation builds a reducer or transformer from
 * the Scala API factories and hands it to the series. Those built from reducers either collapse a
 * whole series through reduce or, on a series of segments, run through transform to give one
 * result per segment. Paired methods like sum and sums or sbd and sbds therefore share the same
 * reducer and differ only in that route. The methods named with $default$N return the values Scala
 * fills in when a caller omits parameter N, counting the receiver series as parameter 1.
 */
package com.ibm.research.time_series.transforms.scala_api.utils;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.forecasting.anomaly.pointwise.BoundForecastingDetector;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.transforms.reducers.math.CDF;
import com.ibm.research.time_series.transforms.scala_api.interpolators.Interpolators$;
import com.ibm.research.time_series.transforms.scala_api.reducers.DistanceReducers$;
import com.ibm.research.time_series.transforms.scala_api.reducers.MathReducers$;
import com.ibm.research.time_series.transforms.scala_api.transformers.MathTransformers$;
import com.ibm.research.time_series.transforms.scala_api.transformers.SegmentationTransformers$;
import com.ibm.research.time_series.transforms.scala_api.transformers.StatTransformers$;
import com.ibm.research.time_series.transforms.transformers.math.utils.Peaks;
import com.ibm.research.time_series.transforms.transformers.stats.augmented_dickey_fuller.AugmentedDickeyFullerTest;
import com.ibm.research.time_series.transforms.transformers.stats.granger.GrangerTestResult;
import com.ibm.research.time_series.transforms.transformers.stats.ljung_box.LjungBoxTest;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.TransformType;

import scala.Function2;
import scala.Option;
import scala.Tuple2;
import scala.collection.Seq;
import scala.runtime.BoxesRunTime;

/**
 * Class to add some useful math extensions to existing Scala time series
 *
 */
public final class MathLikeImplicits$ {
    /**
     * The constructor is private, so the MODULE$ field below holds the only instance this class
     * creates.
     */
    private MathLikeImplicits$() {}

    /**
     * Shared instance that callers go through to reach every operation; the class keeps no other
     * state, so all methods depend only on their arguments.
     */
    public static MathLikeImplicits$ MODULE$ = new MathLikeImplicits$();

    /**
     * Collapses the whole series into one bucket array by handing min, max, numBuckets and
     * normalize straight to the histogram reducer.
     */
    public final double[] histogram(ScalaTimeSeries<Object> s, double min, double max, int numBuckets, boolean normalize) {
        return s.reduce(MathReducers$.MODULE$.histogram(min, max, numBuckets, normalize));
    }

    /**
     * Default for normalize, the fifth parameter of histogram, so histogram(s, 0, 10, 5) runs as
     * histogram(s, 0, 10, 5, false).
     */
    public final boolean histogram$default$5(ScalaTimeSeries<Object> s) {
        return false;
    }

    /**
     * Same bucketing inputs as histogram, but the reducer builds a CDF object instead of a raw
     * array.
     */
    public final CDF cdf(ScalaTimeSeries<Object> s, double min, double max, int numBuckets) {
        return s.reduce(MathReducers$.MODULE$.cdf(min, max, numBuckets));
    }

    /**
     * Runs the same histogram reducer as the single-series form on each segment, giving one bucket
     * array per segment.
     */
    public final ScalaTimeSeries<double[]> histograms(ScalaTimeSeries<Segment<Object>> s, double min, double max,
                                                int numBuckets, boolean normalize) {
        return s.transform(MathReducers$.MODULE$.histogram(min, max, numBuckets, normalize));
    }

    /**
     * Default for normalize in histograms, matching the single-series histogram default of false.
     */
    public final boolean histograms$default$5(ScalaTimeSeries<Segment<Object>> s) {
        return false;
    }

    /**
     * Runs the CDF reducer once per segment; only min, max and numBuckets reach the reducer.
     */
    public final ScalaTimeSeries<CDF> cdfs(ScalaTimeSeries<Segment<Object>> s, double min, double max, int numBuckets,
                                       boolean normalize) {
        return s.transform(MathReducers$.MODULE$.cdf(min, max, numBuckets));
    }

    public final boolean cdfs$default$5(ScalaTimeSeries<Segment<Object>> s) {
        return false;
    }

    /**
     * Resamples to a fixed step dt, filling new points with the linear interpolator built from
     * defaultValue, minhops and maxhops.
     */
    public final ScalaTimeSeries<Object> resampleLinear(ScalaTimeSeries<Object> series, long dt,
                                                  double defaultValue, int minhops, int maxhops) {
        // The last two resample arguments are taken from the series' own default methods for the
        // same dt, so those settings follow the series' defaults rather than anything chosen here.
        return series.resample(dt,
                               Interpolators$.MODULE$.linear(defaultValue, minhops, maxhops),
                               series.resample$default$3(dt),
                               series.resample$default$4(dt));
    }

    // unboxing null yields 0.0
    public final double resampleLinear$default$3(ScalaTimeSeries<Object> s, long dt) {
        return BoxesRunTime.unboxToDouble(null);
    };

    /**
     * Default minhops for resampleLinear; with both hop defaults, resampleLinear(s, 10) becomes
     * resampleLinear(s, 10, 0.0, 1, 1).
     */
    public final int resampleLinear$default$4(ScalaTimeSeries<Object> s, long dt) {
        return 1;
    }

    public final int resampleLinear$default$5(ScalaTimeSeries<Object> s, long dt) {
        return 1;
    }

    /**
     * Same resampling path as resampleLinear, but gaps are filled by the spline interpolator.
     */
    public final ScalaTimeSeries<Object> resampleSpline(ScalaTimeSeries<Object> series, long dt,
                                                  double defaultValue, int minhops, int maxhops) {
        return series.resample(dt,
                               Interpolators$.MODULE$.spline(defaultValue, minhops, maxhops),
                               series.resample$default$3(dt),
                               series.resample$default$4(dt));
    }

    // unboxing null yields 0.0
    public final double resampleSpline$default$3(ScalaTimeSeries<Object> s, long dt) {
        return BoxesRunTime.unboxToDouble(null);
    };

    /**
     * Default minhops for spline resampling is 3, compared with 1 for linear; resampleSpline(s,
     * 10) becomes resampleSpline(s, 10, 0.0, 3, 3).
     */
    public final int resampleSpline$default$4(ScalaTimeSeries<Object> s, long dt) {
        return 3;
    }

    public final int resampleSpline$default$5(ScalaTimeSeries<Object> s, long dt) {
        return 3;
    }

    /**
     * Maps the series through the difference transformer and returns the transformed series, not a
     * single value.
     */
    public final ScalaTimeSeries<Object> differences(ScalaTimeSeries<Object> s) {
        return s.transform(MathTransformers$.MODULE$.difference());
    }

    /**
     * Fills both zscore arguments from the transformer's own defaults, so changing those defaults
     * changes what this method does.
     */
    public final ScalaTimeSeries<Object> zscores(ScalaTimeSeries<Object> s) {
        return s.transform(MathTransformers$.MODULE$.zscore(MathTransformers$.MODULE$.zscore$default$1(),
                                                   MathTransformers$.MODULE$.zscore$default$2()));
    }

    /**
     * The Peaks argument is passed through unchanged and selects how the peak transformer works.
     */
    public final ScalaTimeSeries<Object> detectPeaks(ScalaTimeSeries<Object> s, Peaks type) {
        return s.transform(MathTransformers$.MODULE$.detectPeaks(type));
    }

    /**
     * Forwards the forecasting model and bound detector to the anomaly transformer; computeCDF is
     * the only optional input.
     */
    public final ScalaTimeSeries<Object> detectAnomalies(ScalaTimeSeries<Object> s, IForecastingModel model,
                                                   BoundForecastingDetector detector, boolean computeCDF) {
        return s.transform(MathTransformers$.MODULE$.detectAnomalies(model, detector, computeCDF));
    }

    /**
     * Default for computeCDF, so detectAnomalies(s, m, d) runs as detectAnomalies(s, m, d, false).
     */
    public final boolean detectAnomalies$default$4(ScalaTimeSeries<Object> s) {
        return false;
    }

    /**
     * The reducer's result comes back boxed and is unboxed to a primitive double; sum below
     * follows the same pattern.
     */
    public final double average(ScalaTimeSeries<Object> s) {
        return BoxesRunTime.unboxToDouble(s.reduce(MathReducers$.MODULE$.average()));
    }

    public final double sum(ScalaTimeSeries<Object> s) {
        return BoxesRunTime.unboxToDouble(s.reduce(MathReducers$.MODULE$.sum()));
    }

    /**
     * Unlike average and sum, min returns the reducer's Option as is, so callers must handle the
     * empty case; max works the same way.
     */
    public final Option<Object> min(ScalaTimeSeries<Object> s) {
        return s.reduce(MathReducers$.MODULE$.min());
    }

    public final Option<Object> max(ScalaTimeSeries<Object> s) {
        return s.reduce(MathReducers$.MODULE$.max());
    }


    /**
     * Two-series reduce: s1 and s2 are combined by one reducer, which returns a pair of a sequence
     * and a boxed value.
     */
    public final Tuple2<Seq<Object>, Object> sbdWithShift(ScalaTimeSeries<Object> s1, ScalaTimeSeries<Object> s2) {
        return s1.reduce(s2, DistanceReducers$.MODULE$.sbdWithShift());
    }

    /**
     * Same reducer family as sbdWithShift but keeps only a single boxed distance, unboxed to
     * double.
     */
    public final double sbd(ScalaTimeSeries<Object> s1, ScalaTimeSeries<Object> s2) {
        return BoxesRunTime.unboxToDouble(s1.reduce(s2, DistanceReducers$.MODULE$.sbd()));
    }

    /**
     * Adds noise through the awgn transformer with the given stddev and mean.
     */
    public final ScalaTimeSeries<Object> awgn(ScalaTimeSeries<Object> s, double stddev, double mean) {
        return s.transform(MathTransformers$.MODULE$.awgn(stddev, mean));
    }

    /**
     * Both awgn defaults are NaN and are passed through unchanged, so awgn(s) hands (NaN, NaN) to
     * the transformer, which must handle NaN itself.
     */
    public final double awgn$default$2(ScalaTimeSeries<Object> s) {
        return Double.NaN;
    }

    public final double awgn$default$3(ScalaTimeSeries<Object> s) {
        return Double.NaN;
    }

    /**
     * Takes a single mean argument; its default, like those of awgn, is NaN.
     */
    public final ScalaTimeSeries<Object> mwgn(ScalaTimeSeries<Object> s, double mean) {
        return s.transform(MathTransformers$.MODULE$.mwgn(mean));
    }

    public final double mwgn$default$2(ScalaTimeSeries<Object> s) {
        return Double.NaN;
    }

    /**
     * Reduces a numeric series to a Complex array using the FFT reducer; TransformType comes from
     * Commons Math and chooses the transform direction.
     */
    public final Complex[] fft(ScalaTimeSeries<Object> s, TransformType type) {
        return s.reduce(MathReducers$.MODULE$.fft(type));
    }

    /**
     * Same as fft but for a series whose values are already Complex.
     */
    public final Complex[] complexFFT(ScalaTimeSeries<Complex> s, TransformType type) {
        return s.reduce(MathReducers$.MODULE$.complexFFT(type));
    }

    /**
     * Correlates s1 with s2 through one two-series reduce and unboxes the result to double.
     */
    public final double correlation(ScalaTimeSeries<Object> s1, ScalaTimeSeries<Object> s2) {
        return BoxesRunTime.unboxToDouble(s1.reduce(s2, MathReducers$.MODULE$.correlation()));
    }

    /**
     * Cross correlation of s1 and s2 as a primitive array; autoCorrelation below uses the
     * single-series form of the same pattern.
     */
    public final double[] crossCorrelation(ScalaTimeSeries<Object> s1, ScalaTimeSeries<Object> s2) {
        return s1.reduce(s2, MathReducers$.MODULE$.crossCorrelation());
    }

    public final double[] autoCorrelation(ScalaTimeSeries<Object> s) {
        return s.reduce(MathReducers$.MODULE$.autoCorrelation());
    }

    /**
     * Convolution of s1 and s2 returned as one double array from a two-series reduce.
     */
    public final double[] convolve(ScalaTimeSeries<Object> s1, ScalaTimeSeries<Object> s2) {
        return s1.reduce(s2, MathReducers$.MODULE$.convolve());
    }

    /**
     * Unlike the reduce-based methods, the stationarity tests run as transforms, so each returns a
     * series of test results rather than one value.
     */
    public final ScalaTimeSeries<AugmentedDickeyFullerTest> testAugmentedDickeyFuller(ScalaTimeSeries<Object> s,
                                                                                int maxLags, int kMax,
                                                                                int model, double alpha) {
        return s.transform(StatTransformers$.MODULE$.augmentedDickeyFuller(maxLags, kMax, model, alpha));
    }

    /**
     * Two-series transform: s1 and s2 feed the Granger transformer together, with the lag range
     * and model passed straight through.
     */
    public final ScalaTimeSeries<GrangerTestResult> testGrangerCausality(ScalaTimeSeries<Object> s1,
                                                                     ScalaTimeSeries<Object> s2,
                                                                     long minLags, long maxLags,
                                                                     int model) {
        return s1.transform(s2, StatTransformers$.MODULE$.grangerCausality(minLags, maxLags, model));
    }

    /**
     * Ljung-Box test as a transform; minLags, maxLags, model and steps go to the transformer
     * unchanged.
     */
    public final ScalaTimeSeries<LjungBoxTest> testLjungBox(ScalaTimeSeries<Object> s, long minLags,
                                                        long maxLags, int model, long steps) {
        return s.transform(StatTransformers$.MODULE$.ljungBox(minLags, maxLags, model, steps));
    }

    /**
     * Splits the series into segments by regression fit.
     */
    public final ScalaTimeSeries<Segment<Object>> segmentByRegression(ScalaTimeSeries<Object> s, double fitThreshold,
                                                                int lookahead, boolean asSegments) {
        // The transformer takes a fourth setting that this method does not expose; it is always
        // filled from the factory's own default.
        return s.transform(SegmentationTransformers$.MODULE$.regression(fitThreshold, lookahead, asSegments,
                                                               SegmentationTransformers$.MODULE$.regression$default$4()));
    }

    /**
     * Default for asSegments, the fourth parameter of segmentByRegression, which is false.
     */
    public final boolean segmentByRegression$default$4(ScalaTimeSeries<Object> s) {
        return false;
    }

    public final ScalaTimeSeries<Segment<Object>> segmentByStatisticalChangePoint(ScalaTimeSeries<Object> s,
                                                                            int lagWindow, double zscore) {
        return s.transform(SegmentationTransformers$.MODULE$.statisticalChangePoint(lagWindow, zscore));
    }

    /**
     * Default lagWindow for change-point segmentation.
     */
    public final int segmentByStatisticalChangePoint$default$2(ScalaTimeSeries<Object> s) {
        return 2;
    }

    /**
     * The int literal 2 widens to 2.0 for zscore, so segmentByStatisticalChangePoint(s) runs with
     * lagWindow 2 and zscore 2.0.
     */
    public final double segmentByStatisticalChangePoint$default$3(ScalaTimeSeries<Object> s) {
        return 2;
    }

    /**
     * CUSUM segmentation driven only by the h parameter, which has no default here.
     */
    public final ScalaTimeSeries<Segment<Object>> segmentByCusum(ScalaTimeSeries<Object> s, double h) {
        return s.transform(SegmentationTransformers$.MODULE$.cusum(h));
    }

    /**
     * Per-segment form of sbdWithShift: pairs segments from s1 and s2 and gives one
     * shift-and-distance pair per pair.
     */
    public final ScalaTimeSeries<Tuple2<Seq<Object>, Object>> sbdWithShifts(ScalaTimeSeries<Segment<Object>> s1,
                                                                  ScalaTimeSeries<Segment<Object>> s2) {
        return s1.transform(s2, DistanceReducers$.MODULE$.sbdWithShift());
    }

    public final ScalaTimeSeries<Object> sbds(ScalaTimeSeries<Segment<Object>> s1, ScalaTimeSeries<Segment<Object>> s2) {
        return s1.transform(s2, DistanceReducers$.MODULE$.sbd());
    }

    /**
     * Per-segment sums; averages and the correlation, convolution and FFT variants below follow
     * the same pattern with their matching reducers.
     */
    public final ScalaTimeSeries<Object> sums(ScalaTimeSeries<Segment<Object>> s) {
        return s.transform(MathReducers$.MODULE$.sum());
    }

    public final ScalaTimeSeries<Object> averages(ScalaTimeSeries<Segment<Object>> s) {
        return s.transform(MathReducers$.MODULE$.average());
    }

    /**
     * Two segment series are combined through transform with the same correlation reducer that
     * correlation uses on whole series.
     */
    public final ScalaTimeSeries<Object> correlations(ScalaTimeSeries<Segment<Object>> s1, ScalaTimeSeries<Segment<Object>> s2) {
        return s1.transform(s2, MathReducers$.MODULE$.correlation());
    }

    public final ScalaTimeSeries<double[]> crossCorrelations(ScalaTimeSeries<Segment<Object>> s1,
                                                       ScalaTimeSeries<Segment<Object>> s2) {
        return s1.transform(s2, MathReducers$.MODULE$.crossCorrelation());
    }

    public final ScalaTimeSeries<double[]> autoCorrelations(ScalaTimeSeries<Segment<Object>> s) {
        return s.transform(MathReducers$.MODULE$.autoCorrelation());
    }

    public final ScalaTimeSeries<double[]> convolves(ScalaTimeSeries<Segment<Object>> s1, ScalaTimeSeries<Segment<Object>> s2) {
        return s1.transform(s2, MathReducers$.MODULE$.convolve());
    }

    public final ScalaTimeSeries<Complex[]> ffts(ScalaTimeSeries<Segment<Object>> s, TransformType type) {
        return s.transform(MathReducers$.MODULE$.fft(type));
    }

    /**
     * Complex-valued segments use the complexFFT reducer, so a Segment<Complex> input is required
     * rather than Segment<Object>.
     */
    public final ScalaTimeSeries<Complex[]> complexFFTs(ScalaTimeSeries<Segment<Complex>> s, TransformType type) {
        return s.transform(MathReducers$.MODULE$.complexFFT(type));
    }

    /**
     * Per-segment DTW with no warping constraint; dist compares two whole observations and returns
     * a boxed distance.
     */
    public final <T> ScalaTimeSeries<Object> nonConstraintDTWs(ScalaTimeSeries<Segment<T>> s1,
                                                         ScalaTimeSeries<Segment<T>> s2,
                                                         Function2<Observation<T>, Observation<T>, Object> dist) {
        return s1.transform(s2, DistanceReducers$.MODULE$.nonConstraintDtw(dist));
    }

    /**
     * Uses the non-time-warped reducer, and its dist takes raw values of type T rather than whole
     * observations as the DTW variants do.
     */
    public final <T> ScalaTimeSeries<Object> manhattanDistances(ScalaTimeSeries<Segment<T>> s1,
                                                          ScalaTimeSeries<Segment<T>> s2,
                                                          Function2<T, T, Object> dist) {
        return s1.transform(s2, DistanceReducers$.MODULE$.nonTimewarpedDtw(dist));
    }

    /**
     * DTW limited by an Itakura parallelogram, shaped by maxSlope and k, which are passed to the
     * reducer unchanged.
     */
    public final <T> ScalaTimeSeries<Object> itakuraParallelogramDTWs(ScalaTimeSeries<Segment<T>> s1,
                                                                ScalaTimeSeries<Segment<T>> s2,
                                                                Function2<Observation<T>, Observation<T>, Object> dist,
                                                                int maxSlope, double k) {
        return s1.transform(s2, DistanceReducers$.MODULE$.itakuraParallelogramDtw(dist, maxSlope, k));
    }

    /**
     * DTW limited by a Sakoe-Chiba band whose setting R goes straight to the reducer.
     */
    public final <T> ScalaTimeSeries<Object> sakoeChibaDTWs(ScalaTimeSeries<Segment<T>> s1,
                                                      ScalaTimeSeries<Segment<T>> s2,
                                                      Function2<Observation<T>, Observation<T>, Object> dist,
                                                      int R) {
        return s1.transform(s2, DistanceReducers$.MODULE$.sakoeChibaDtw(dist, R));
    }

    /**
     * Segments a series of any value type by a fixed time threshold given in nanoseconds through
     * the static-threshold transformer.
     */
    public final <T> ScalaTimeSeries<Segment<T>> segmentBySleepTime(ScalaTimeSeries<T> s, long sleepTimeNanos) {
        return s.transform(SegmentationTransformers$.MODULE$.staticThreshold(sleepTimeNanos));
    }

    /**
     * Burst segmentation with the dynamic-threshold transformer, driven by threshold, delta and a
     * tau given in nanoseconds.
     */
    public final <T> ScalaTimeSeries<Segment<T>> segmentByBursts(ScalaTimeSeries<T> s, double threshold, double delta,
                                                           long tauNanos) {
        return s.transform(SegmentationTransformers$.MODULE$.dynamicThreshold(threshold, delta, tauNanos));
    }

    /**
     * Whole-series forms of the distance methods begin here: each one reduces s1 against s2 to a
     * single boxed distance and unboxes it to double.
     */
    public final <T> double nonConstraintDTW(ScalaTimeSeries<T> s1, ScalaTimeSeries<T> s2,
                                       Function2<Observation<T>, Observation<T>, Object> dist) {
        return BoxesRunTime.unboxToDouble(s1.reduce(s2, DistanceReducers$.MODULE$.nonConstraintDtw(dist)));
    }

    /**
     * Same value-level dist as manhattanDistances, but over the two full series rather than per
     * segment.
     */
    public final <T> double manhattanDistance(ScalaTimeSeries<T> s1, ScalaTimeSeries<T> s2,
                                        Function2<T, T, Object> dist) {
        return BoxesRunTime.unboxToDouble(s1.reduce(s2, DistanceReducers$.MODULE$.nonTimewarpedDtw(dist)));
    }

    /**
     * Whole-series Itakura DTW with the same maxSlope and k handling as the per-segment form.
     */
    public final <T> double itakuraParallelogramDtw(ScalaTimeSeries<T> s1, ScalaTimeSeries<T> s2,
                                              Function2<Observation<T>, Observation<T>, Object> dist,
                                              int maxSlope, double k) {
        return BoxesRunTime.unboxToDouble(s1.reduce(s2, DistanceReducers$.MODULE$.itakuraParallelogramDtw(dist, maxSlope, k)));
    }

    /**
     * Whole-series Sakoe-Chiba DTW, with R forwarded exactly as in sakoeChibaDTWs.
     */
    public final <T> double sakoeChibaDtw(ScalaTimeSeries<T> s1, ScalaTimeSeries<T> s2,
                                    Function2<Observation<T>, Observation<T>, Object> dist,
                                    int R) {
        return BoxesRunTime.unboxToDouble(s1.reduce(s2, DistanceReducers$.MODULE$.sakoeChibaDtw(dist, R)));
    }
}
