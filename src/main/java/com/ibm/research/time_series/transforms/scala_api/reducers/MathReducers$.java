/*
 * Exposes the Java math reducers to Scala callers through one shared instance, MODULE$, which is
 * created when the class initializes. Most methods return the Java reducer directly, cast to the
 * Object-typed generics that Scala sees. Six methods wrap the Java reducer in an anonymous reducer
 * that converts its result or input for Scala. Lists of Double become primitive double arrays, and
 * OptionalDouble becomes Option. A segment of any T is recast to Number before statistics are
 * computed. The $default$ methods supply values for arguments that a Scala caller omits.
 */
package com.ibm.research.time_series.transforms.scala_api.reducers;

import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.transforms.reducers.math.CDF;
import com.ibm.research.time_series.transforms.reducers.math.MathReducers;
import com.ibm.research.time_series.transforms.reducers.math.NumericStats;
import com.ibm.research.time_series.transforms.reducers.math.containers.MutualInformationCriterionResult;

import java.util.List;
import java.util.OptionalDouble;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.stat.regression.SimpleRegression;
import org.apache.commons.math3.transform.TransformType;

import scala.Array$;
import scala.Function1;
import scala.None$;
import scala.Option;
import scala.Predef$;
import scala.Some;
import scala.collection.JavaConverters$;
import scala.collection.TraversableLike;
import scala.collection.TraversableOnce;
import scala.collection.mutable.ArrayOps;
import scala.collection.mutable.Buffer$;
import scala.math.Numeric;
import scala.reflect.ClassTag$;
import scala.runtime.BoxesRunTime;

public final class MathReducers$ {
    /**
     * Shared instance, assigned by the private constructor when the class initializer runs;
     * callers reach every method through it.
     */
    public static MathReducers$ MODULE$;

    static {
        // The constructor stores itself into MODULE$, so the new object need not be kept here.
        new MathReducers$();
    }

    /**
     * Each segment is reduced by a fresh Java histogram reducer built from the captured arguments,
     * and its List result is copied into a double array in the same order.
     */
    public final UnaryReducer<Object, double[]> histogram(double min, double max, int numDivisions, boolean normalize) {
        return (UnaryReducer<Object, double[]>)(new UnaryReducer<Object, double[]>() {
            public final double[] reduceSegment(Segment<Object> segment) {
                // Java List to Scala buffer, then each element mapped through toPrimitive, then
                // toArray with the Double class tag, which yields a primitive double[] rather than
                // boxed values.
                return (double[])((TraversableOnce)((TraversableLike) JavaConverters$.MODULE$.asScalaBufferConverter((List) MathReducers.histogram(min, max, numDivisions, normalize).reduceSegment((Segment) segment)).asScala()).map((Function1)(d -> {
                    return BoxesRunTime.boxToDouble(toPrimitive(BoxesRunTime.unboxToDouble(d)));
                }), Buffer$.MODULE$.canBuildFrom())).toArray(ClassTag$.MODULE$.Double());
            }

            // Identity on the already unboxed value; unboxToDouble before it turns a null list
            // element into 0.0.
            public final double toPrimitive(double d) {
                return d;
            }
        });
    }

    /**
     * Default for histogram's fourth argument, normalize.
     */
    public final boolean histogram$default$4() {
        return false;
    }

    public final UnaryReducer<Object, CDF> cdf(double min, double max, int numDivisions) {
        return (UnaryReducer) MathReducers.cdf(min, max, numDivisions);
    }

    public final UnaryReducer<Object, Object> integral() {
        return (UnaryReducer) MathReducers.integral();
    }

    public final UnaryReducer<Object, Object> sum() {
        return (UnaryReducer) MathReducers.sum();
    }

    public final UnaryReducer<Object, Object> average() {
        return (UnaryReducer) MathReducers.average();
    }

    public final BinaryReducer<Object, Object, Object> correlation() {
        return (BinaryReducer) MathReducers.correlation();
    }

    /**
     * Unlike histogram, the result is first copied into an array of boxed Double, then mapped
     * element by element into a primitive double array through Array's builder.
     */
    public final BinaryReducer<Object, Object, double[]> crossCorrelation() {
        return (BinaryReducer<Object, Object, double[]>)(new BinaryReducer<Object, Object, double[]>() {
            public final double[] reduceSegment(Segment<Object> segment1, Segment<Object> segment2) {
                return (double[])(new ArrayOps.ofRef(Predef$.MODULE$.refArrayOps((Object[])((TraversableOnce)JavaConverters$.MODULE$.asScalaBufferConverter((List) MathReducers.crossCorrelation().reduceSegment((Segment)segment1, (Segment)segment2)).asScala()).toArray(ClassTag$.MODULE$.apply(Double.class)))).map((Function1)(d -> {
                    return BoxesRunTime.boxToDouble(toPrimitive((Double) d));
                }), Array$.MODULE$.canBuildFrom(ClassTag$.MODULE$.Double())));
            }

            // Double2double unboxes by calling doubleValue, so a null element throws here instead
            // of becoming 0.0.
            public final double toPrimitive(Double d) {
                return Predef$.MODULE$.Double2double(d);
            }
        });
    }

    /**
     * Same List-to-primitive-array conversion as crossCorrelation, applied to a single segment.
     */
    public final UnaryReducer<Object, double[]> autoCorrelation() {
        return (UnaryReducer<Object, double[]>)(new UnaryReducer<Object, double[]>() {
            public final double[] reduceSegment(Segment<Object> segment) {
                return (double[])(new ArrayOps.ofRef(Predef$.MODULE$.refArrayOps((Object[])((TraversableOnce)JavaConverters$.MODULE$.asScalaBufferConverter((List) MathReducers.autoCorrelation().reduceSegment((Segment)segment)).asScala()).toArray(ClassTag$.MODULE$.apply(Double.class)))).map((Function1)(d -> {
                    return BoxesRunTime.boxToDouble(toPrimitive((Double) d));
                }), Array$.MODULE$.canBuildFrom(ClassTag$.MODULE$.Double())));
            }

            public final double toPrimitive(Double d) {
                return Predef$.MODULE$.Double2double(d);
            }
        });
    }

    public final BinaryReducer<Object, Object, double[]> convolve() {
        return (BinaryReducer)MathReducers.convolve();
    }

    public final UnaryReducer<Object, Complex[]> fft(TransformType type) {
        return (UnaryReducer)MathReducers.fft(type);
    }

    /**
     * Already typed over Complex inputs, so the Java reducer is returned without a cast.
     */
    public final UnaryReducer<Complex, Complex[]> complexFFT(TransformType type) {
        return MathReducers.complexFFT(type);
    }

    public final UnaryReducer<Object, Object> standardDeviation() {
        return (UnaryReducer)MathReducers.standardDeviation();
    }

    public final UnaryReducer<Object, Object> skewness(boolean biasCorrected) {
        return (UnaryReducer)MathReducers.skewness(biasCorrected);
    }

    /**
     * Default for skewness's biasCorrected flag.
     */
    public final boolean skewness$default$1() {
        return true;
    }

    public final UnaryReducer<Object, Object> kurtosis(boolean biasCorrected) {
        return (UnaryReducer)MathReducers.kurtosis(biasCorrected);
    }

    /**
     * Default for kurtosis's biasCorrected flag.
     */
    public final boolean kurtosis$default$1() {
        return true;
    }

    /**
     * Translates the Java OptionalDouble into a Scala Option. A present value becomes Some of the
     * boxed double, and an absent one becomes None, so Scala callers can pattern-match instead of
     * calling isPresent.
     */
    public final UnaryReducer<Object, Option<Object>> min() {
        return (UnaryReducer<Object, Option<Object>>)(new UnaryReducer<Object, Option<Object>>() {
            public final Option<Object> reduceSegment(Segment<Object> segment) {
                OptionalDouble result = (OptionalDouble) MathReducers.min().reduceSegment((Segment) segment);
                Option value;
                if (result.isPresent()) {
                    value = new Some(BoxesRunTime.boxToDouble(result.getAsDouble()));
                } else {
                    value = None$.MODULE$;
                }

                return value;
            }
        });
    }

    /**
     * Same OptionalDouble-to-Option translation as min, built on the Java max reducer.
     */
    public final UnaryReducer<Object, Option<Object>> max() {
        return (UnaryReducer<Object, Option<Object>>)(new UnaryReducer<Object, Option<Object>>() {
            public final Option<Object> reduceSegment(Segment<Object> segment) {
                OptionalDouble result = (OptionalDouble) MathReducers.max().reduceSegment((Segment)segment);
                Option value;
                if (result.isPresent()) {
                    value = new Some(BoxesRunTime.boxToDouble(result.getAsDouble()));
                } else {
                    value = None$.MODULE$;
                }

                return value;
            }
        });
    }

    public final UnaryReducer<Object, Object> percentile(double percentile) {
        return (UnaryReducer)MathReducers.percentile(percentile);
    }

    /**
     * The Java describeNumeric works on Number values. Each segment is turned into a time series
     * with every element cast to Number, then materialized and wrapped back into a segment before
     * reducing. An element that is not a Number fails the cast with ClassCastException.
     */
    public final <T> UnaryReducer<T, NumericStats> describeNumeric(Numeric<T> numeric) {
        return (UnaryReducer)(new UnaryReducer<T, NumericStats>() {
            public final NumericStats reduceSegment(Segment<T> segment) {
                return (NumericStats)MathReducers.describeNumeric().reduceSegment((Segment)Segment.fromSeries(segment.toTimeSeries().map((x) -> {
                    return (Number)x;
                }).materialize()));
            }
        });
    }

    public final <T1, T2> BinaryReducer<T1, T2, Object> mutualInformation() {
        return (BinaryReducer) MathReducers.mutualInformation();
    }

    public final BinaryReducer<Object, Object, MutualInformationCriterionResult> mutualInformationCriterion(double xMin, double xMax, int xDivisions, double yMin, double yMax, int yDivisions, double threshold) {
        return (BinaryReducer)MathReducers.mutualInformationCriterion(xMin, xMax, xDivisions, yMin, yMax, yDivisions, threshold);
    }

    /**
     * Default for mutualInformationCriterion's seventh argument, threshold.
     */
    public final double mutualInformationCriterion$default$7() {
        return 0.6;
    }

    public final <T> UnaryReducer<T, Object> entropy() {
        return (UnaryReducer) MathReducers.entropy();
    }

    public final UnaryReducer<Object, Object> distanceVariance() {
        return (UnaryReducer)MathReducers.distanceVariance();
    }

    public final BinaryReducer<Object, Object, Object> distanceCovariance() {
        return (BinaryReducer)MathReducers.distanceCovariance();
    }

    public final BinaryReducer<Object, Object, Object> distanceCorrelation() {
        return (BinaryReducer)MathReducers.distanceCorrelation();
    }

    public final UnaryReducer<Object, SimpleRegression> regression(boolean fitIntercept) {
        return (UnaryReducer)MathReducers.regression(fitIntercept);
    }

    /**
     * By default the regression fits an intercept.
     */
    public final boolean regression$default$1() {
        return true;
    }

    /**
     * Private, so MODULE$ holds the only instance.
     */
    private MathReducers$() {
        MODULE$ = this;
    }
}
