/*
 * Gives Scala callers the math transforms through one shared instance, MODULE$, which the static
 * block creates when the class loads. Each transform method passes its arguments unchanged to the
 * static method of the same name in the Java MathTransformers class. It returns that transform
 * retyped with Object in the element positions, so Scala code sees boxed values. Each $default$N
 * method holds the value a Scala caller gets for the Nth parameter of the matching method when
 * that argument is left out. Only zscore has logic of its own: it chooses between two delegate
 * overloads.
 */
package com.ibm.research.time_series.transforms.scala_api.transformers;

import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.forecasting.anomaly.pointwise.BoundForecastingDetector;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.transforms.transformers.math.utils.Peaks;

import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.stat.regression.SimpleRegression;

import scala.None$;
import scala.Option;
import scala.runtime.BoxesRunTime;

/**
 * Scala wrapper around math transforms
 */
public final class MathTransformers$ {

    /**
     * Private, so the only instance is the one the static block stores in MODULE$.
     */
    private MathTransformers$() {

    }

    /**
     * Singleton written once by the static block; every method is reached through it.
     */
    public static MathTransformers$ MODULE$;

    public final UnaryTransform<SimpleRegression, Object> fitRegression(long window) {
        // The cast goes through the raw UnaryTransform because Java rejects a direct cast between
        // two parameterizations with different type arguments; the same double cast is used by
        // each method here that changes element types.
        return (UnaryTransform<SimpleRegression, Object>) (UnaryTransform) com.ibm.research.time_series.transforms.transformers.math.MathTransformers
                .fitRegression(window);
    }

    /**
     * This overload takes min, max and alphabetSize, and the overload below takes a breakpoints
     * array instead; each hands its arguments to the delegate untouched.
     */
    public final UnaryTransform<Object, Object> sax(double min, double max, int alphabetSize) {
        return (UnaryTransform<Object, Object>) (UnaryTransform) com.ibm.research.time_series.transforms.transformers.math.MathTransformers
                .sax(min, max, alphabetSize);
    }

    public final UnaryTransform<Object, Object> sax(double[] breakpoints) {
        return (UnaryTransform<Object, Object>) (UnaryTransform) com.ibm.research.time_series.transforms.transformers.math.MathTransformers
                .sax(breakpoints);
    }

    public final UnaryTransform<Object, Object> paa(int window) {
        return (UnaryTransform<Object, Object>) (UnaryTransform) com.ibm.research.time_series.transforms.transformers.math.MathTransformers
                .paa(window);
    }

    public final UnaryTransform<Object, Object> ema(double alpha) {
        return (UnaryTransform<Object, Object>) (UnaryTransform) com.ibm.research.time_series.transforms.transformers.math.MathTransformers
                .ema(alpha);
    }

    public final UnaryTransform<Object, Object> difference() {
        return (UnaryTransform<Object, Object>) (UnaryTransform) com.ibm.research.time_series.transforms.transformers.math.MathTransformers
                .difference();
    }

    public final UnaryTransform<Object, Object> discreteCosine() {
        return (UnaryTransform<Object, Object>) (UnaryTransform) com.ibm.research.time_series.transforms.transformers.math.MathTransformers
                .discreteCosine();
    }

    /**
     * All six matrices and the initial state vector go to the delegate in the order received, and
     * no dimension check happens here.
     */
    public final UnaryTransform<Object, Object> kalmanFilter(
            RealMatrix stateTransitionMatrix,
            RealMatrix controlMatrix,
            RealMatrix measurementMatrix,
            RealMatrix processNoiseCovarianceMatrix,
            RealMatrix measurementNoiseCovariance,
            RealMatrix initialErrorCovarianceMatrix,
            RealVector initialState
    ) {
        return (UnaryTransform<Object, Object>) (UnaryTransform) com.ibm.research.time_series.transforms.transformers.math.MathTransformers
                .kalmanFilter(stateTransitionMatrix,
                        controlMatrix,
                        measurementMatrix,
                        processNoiseCovarianceMatrix,
                        measurementNoiseCovariance,
                        initialErrorCovarianceMatrix,
                        initialState);
    }

    public final UnaryTransform<Object, Object> detectAnomalies(IForecastingModel model,
                                                                BoundForecastingDetector detector,
                                                                boolean trainOnAnomalies
    ) {
        return (UnaryTransform<Object, Object>) (UnaryTransform) com.ibm.research.time_series.transforms.transformers.math.MathTransformers.detectAnomalies(model,
                detector, trainOnAnomalies);
    }

    /**
     * Default for trainOnAnomalies, the third parameter of detectAnomalies, so a Scala call that
     * omits it passes false.
     */
    public final boolean detectAnomalies$default$3() {
        return false;
    }

    public final UnaryTransform<Object, Object> detectPeaks(Peaks peaks) {
        return (UnaryTransform<Object, Object>) (UnaryTransform) com.ibm.research.time_series.transforms.transformers.math.MathTransformers.detectPeaks(peaks);
    }

    public final UnaryTransform<Object, Object> deflate(double q, long period) {
        return (UnaryTransform<Object, Object>) (UnaryTransform) com.ibm.research.time_series.transforms.transformers.math.MathTransformers
                .deflate(q, period);
    }

    /**
     * Default for period, the second parameter of deflate: a caller that omits it sends -1 to the
     * delegate. q has no default and must be given.
     */
    public final long deflate$default$2() {
        return -1;
    }

    /**
     * The given mean and deviation are used only when both options are defined; if either is None,
     * the no-argument overload runs and the defined value is dropped. For example, mean Some(5.0)
     * with deviation None acts like zscore().
     */
    public final UnaryTransform<Object, Object> zscore(
            Option<Object> meanOption,
            Option<Object> standardDeviationOption
    ) {
        if (meanOption.isDefined() && standardDeviationOption.isDefined()) {
            // Option elements are boxed, so each is unboxed to a primitive double before the call.
            return (UnaryTransform<Object, Object>) (UnaryTransform) com.ibm.research.time_series.transforms.transformers.math.MathTransformers
                    .zscore(BoxesRunTime.unboxToDouble(meanOption.get()), BoxesRunTime.unboxToDouble(standardDeviationOption.get()));
        } else {
            return (UnaryTransform<Object, Object>) (UnaryTransform) com.ibm.research.time_series.transforms.transformers.math.MathTransformers
                    .zscore();
        }
    }

    /**
     * Both zscore options default to None, so a call without arguments takes the else branch.
     */
    public final Option<Object> zscore$default$1() {
        return (Option) None$.MODULE$;
    }

    public final Option<Object> zscore$default$2() {
        return (Option) None$.MODULE$;
    }

    public final UnaryTransform<Object, Object> awgn(double snrInDB, double outputVariance) {
        return (UnaryTransform<Object, Object>) (UnaryTransform) com.ibm.research.time_series.transforms.transformers.math.MathTransformers.awgn(snrInDB, outputVariance);
    }

    /**
     * NaN is the default for both awgn parameters and for the mwgn outputVariance; it is forwarded
     * as is, so the delegate decides what an omitted value means.
     */
    public final double awgn$default$1() {
        return Double.NaN;
    }

    public final double awgn$default$2() {
        return Double.NaN;
    }

    public final UnaryTransform<Object, Object> mwgn(double outputVariance) {
        return (UnaryTransform<Object, Object>) (UnaryTransform) com.ibm.research.time_series.transforms.transformers.math.MathTransformers.mwgn(outputVariance);
    }

    public final double mwgn$default$1() {
        return Double.NaN;
    }

    static {
        MODULE$ = new MathTransformers$();
    }
}
