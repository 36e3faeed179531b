package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.forecasting.anomaly.pointwise.BoundForecastingDetector;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.transforms.transformers.math.containers.Anomaly;
import com.ibm.research.time_series.transforms.transformers.math.containers.Decomposition;
import com.ibm.research.time_series.transforms.transformers.math.containers.ModelBasedSegment;
import com.ibm.research.time_series.transforms.transformers.math.utils.Peaks;

import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.stat.regression.SimpleRegression;

/**
 * Static factories for the numeric transforms in this package. Each call returns a new transform
 * instance.
 */
public class MathTransformers {

    public static UnaryTransform<Double, Double> difference() {
        return new DifferenceTransform();
    }

    public static UnaryTransform<Double, Double> discreteCosine() {
        return new DiscreteCosineTransform();
    }

    /**
     * The returned transform holds one stateful filter, so repeated evaluations continue from the
     * previous estimate. Values go in as one-element measurements, and the first state element
     * comes out.
     */
    public static UnaryTransform<Double, Double> kalmanFilter(RealMatrix stateTransitionMatrix, RealMatrix
            controlInputMatrix, RealMatrix measurementMatrix, RealMatrix processNoiseCovarianceMatrix, RealMatrix
            measurementNoiseCovarianceMatrix, RealMatrix errorCovarianceMatrix, RealVector internalStateVector) {

        return new KalmanFilterTransform(stateTransitionMatrix, controlInputMatrix, measurementMatrix,
                processNoiseCovarianceMatrix, measurementNoiseCovarianceMatrix, errorCovarianceMatrix,
                internalStateVector);
    }

    /**
     * Given a time series of numeric values, compute a regressed "best fit" segmentation by splitting up the time
     * series into parts which can be modeled by a linear regression with low error. Note, the effect of the input
     * parameters passed into this function can have the effect of "running off" to form a large number of linear
     * regressions in the computation which can blow up local memory, threads, and runtime. Specifying the max number of
     * iterations can be particularly helpful separately from limiting the r^2 term.
     *
     * @param minRSquared  the minimum r^2 value to allow for a regression in any given segment
     * @param maxSegments  the maximum number of segments to create when doing this bisection style algorithm (chose
     *                     this value with caution!)
     * @param ignoreN      whether to ignore the count value in computation of r^2 error
     * @param materializeModel whether to return all state in regression model. Setting this to FALSE will only
     *                         make available count, r_square, and sum_square_error statistics on the fitted model
     *                         instead of partial statistics needed to refit the model using other data
     * @return return the model best regression curve of any subsection which is above the minimum r^2 score and under
     * the maximum number of iterations
     */
    public static UnaryTransform<Double, ModelBasedSegment<SimpleRegression, Double>> modelBasedRegression(double
                                                                                                                    minRSquared, int maxSegments, boolean ignoreN, boolean materializeModel) {
        return new RegressionSegmentationTransform(minRSquared, maxSegments, ignoreN, materializeModel);
    }

    /**
     * Detect anomalies for any time series use a forecasting model to predict the expected output at every time tick
     * for the given time series, and then verifying that predicted value is part of the model generated using the
     * BoundForecastingDetector.
     *
     * @param forecastingModel  the forecasting model to use for predicting next values
     * @param boundForecasting  the detection model to use for computing if the forecasted model is within a similar
     *                          enough class
     * @return a time series where each anomalous value is represented by 100.0 and all non-anomalous values are 0.0
     */
    public static UnaryTransform<Double, Double> detectAnomalies(IForecastingModel forecastingModel,
                                                                 BoundForecastingDetector boundForecasting) {
        return new AnomalyDetectionTransform(forecastingModel, boundForecasting);
    }

    public static UnaryTransform<Double, Double> detectAnomalies(IForecastingModel forecastingModel, BoundForecastingDetector
            detector, boolean inverse) {
        return new AnomalyDetectionTransform(forecastingModel, detector, inverse);
    }

    /**
     * A new BoundForecastingDetector is built from minSimilarity on every call.
     */
    public static UnaryTransform<Double, Double> detectAnomalies(IForecastingModel forecastingModel, double
            minSimilarity, boolean inverse) {
        return new AnomalyDetectionTransform(forecastingModel, new BoundForecastingDetector(minSimilarity), inverse);
    }

    public static UnaryTransform<Double, Anomaly> detectAnomaliesWithInfo(IForecastingModel forecastingModel, double
            minSimilarity, boolean inverse) {
        return new AnomalyDetectionWithInfoTransform(forecastingModel, minSimilarity, inverse);
    }

    /**
     * Detect methods to segment out the local peaks, troughs, or both for a time series. It will return a time
     * series of the observations which are a "peak" (eg. local maximum) or trough (eg. local minimum).
     * @param peaks choose between a peak only, trough only, or both
     * @return return a time series holding only the observations that are at a peak or trough
     */
    public static UnaryTransform<Double, Double> detectPeaks(Peaks peaks) {
        // The first and last observations are never reported. On a plateau, the reported point is
        // the last point of the plateau.
        return new PeakTroughTransform(peaks);
    }

    /**
     * Given an input time series, return a new time series which is the original time series scaled down by some
     * percentage over time such that the values approach 0.0. At each time tick, the percentage gets eroded deducing
     * a ratio of the remaining percentage at the rate k, aka the amount of percentage to remove from the value
     * every DT
     *
     * @param rate a value between 0.0 and 1.0 for the amount to shrink based on a deflation value
     * @param dt   the number of milliseconds to consider the same if it is being deflated twice
     * @return return the original time series, where the values have been deflated slightly
     */
    public static UnaryTransform<Double, Double> deflate(double rate, long dt) {
        return new DeflateTransform(rate, dt);
    }

    public static UnaryTransform<Double, Double> deflate(double rate) {
        return new DeflateTransform(rate, -1);
    }

    /**
     * Compute the time series of zscores, using optional mean and deviation parameters as annotations. The zscore is
     * computed by taking the value at the timeseries and subtracting the time series mean, dividing the difference by
     * the standard deviation.
     *
     * @return returns a transform of the observations to their zscores
     */
    public static UnaryTransform<Double, Double> zscoreWithAnnotation() {
        return new ZScoreWithAnnotation();
    }

    public static UnaryTransform<Double, Double> zscore() {
        return new ZScore();
    }

    public static UnaryTransform<Double, Double> zscore(double mean, double sd) {
        return new ZScore(mean, sd);
    }

    public static UnaryTransform<Double, Double> zscore(double mean, double sd, boolean noAnnotations) {
        return new ZScore(mean, sd, noAnnotations);
    }

    public static UnaryTransform<Double, Double> zscore(boolean noAnnotationOverrides) {
        return new ZScore(null, null, noAnnotationOverrides);
    }

    public static UnaryTransform<Double, Double> awgn(double mu, double sigma, Long seed) {
        return new AdditiveWhiteGaussianNoise(mu, sigma, seed);
    }

    public static UnaryTransform<Double, Double> awgn(double mu, double sigma) {
        return new AdditiveWhiteGaussianNoise(mu, sigma);
    }

    public static UnaryTransform<Double, Double> awgn() {
        return new AdditiveWhiteGaussianNoise();
    }

    /**
     * No seed is given, so each evaluation draws different noise. Use the seeded overload for
     * repeatable output.
     */
    public static UnaryTransform<Double, Double> mwgn(double sigma) {
        return new MultiplicativeWhiteGaussianNoise(sigma);
    }

    public static UnaryTransform<Double, Double> mwgn(double sigma, Long seed) {
        // A new Random is seeded on every evaluation, so a fixed seed adds the same noise sequence
        // each time.
        return new MultiplicativeWhiteGaussianNoise(sigma, seed);
    }

    public static UnaryTransform<Double, Double> mwgn() {
        // The deviation defaults to NaN. Each evaluation then uses the standard deviation of the
        // data in range, unless a "std" annotation is set.
        return new MultiplicativeWhiteGaussianNoise();
    }

    /**
     * Compute the exponential moving average for a time series, given an alpha value
     *
     * @param alpha the alpha value to use for the EMA
     * @return the exponential moving average time series
     */
    public static UnaryTransform<Double, Double> ema(double alpha) {
        return new EMA(alpha);
    }

    /**
     * Decompose into trend, seasonal, and residual components.
     * @param samplesPerSeason the number of samples per season
     * @param multiplicative true if the season is multiplicative, otherwise false
     * @return a decomposition timeseries
     */
    public static UnaryTransform<Double, Decomposition> decompose(int samplesPerSeason, boolean multiplicative) {
        return new Decompose(samplesPerSeason, multiplicative);
    }

    /**
     * Compute a transform to convert a time series to its piecewise aggregate approximation by splitting the range
     * into segments, using the sum of each segment placed at the midpoint of the segment to represent it.
     * @param nSegments the number of segments to split the series into
     * @return time series of PAA values
     */
    public static UnaryTransform<Double, Double> paa(int nSegments) {
        // Integer division splits [start, end] into segments, and the last segment absorbs any
        // remainder. Each output sits at its segment's midpoint, and its value is the segment sum.
        return new PAATransform(nSegments);
    }


    /**
     * Compute symbolic aggregate approximation which evenly discretizes the range of values coming out of this
     * time series. Each value between min and max, inclusive, will be broken into an even number of segments.
     * One detail about this algorithm is that it does not use a Gaussian assumption. Sometimes, this is desirable.
     * Sometimes in other real-world scenarios, we have a time series that is actually dense in the middle of the
     * series and sparse across the ranges.
     *
     * @param minValue the minimum value to use for determining the segments of SAX
     * @param maxValue the maximum value to use for determining the segments of SAX
     * @param k the alphabet size to use for deciding how many segments to break the min and max values into
     * @return time series of SAX values
     */
    public static UnaryTransform<Double, Integer> sax(double minValue, double maxValue, int k) {
        return new SAXTransform(minValue, maxValue, k);
    }

    /**
     * Compute SAX using a given set of predefined breakpoints, instead of computing a given alphabet size.
     *
     * @param breakpoints set the breakpoint generator to use for the SAX computation
     * @return time series of SAX values
     */
    public static UnaryTransform<Double, Integer> sax(double[] breakpoints) {
        return new SAXTransform(breakpoints);
    }

    /**
     * Fit a simple regression for a time series of double values
     *
     * @param maxRows the number of observations kept in memory
     * @return the regression
     */
    public static UnaryTransform<SimpleRegression, Double> fitRegression(long maxRows) {
        return new FitRegression(maxRows);
    }

    public static UnaryTransform<Double, Double> minMaxScalerWithAnnotation() {
        // Reads the "min" and "max" annotations. When one is absent, it falls back to the data's
        // min or max over the evaluated interval.
        return new MinMaxScalerWithAnnotation();
    }

    /**
     * An alternative to the zscore algorithm to normalize the values of a time series to fall between 0.0 and 1.0,
     * however this is offset and scaled by the maximum and minimum of the given range
     *
     * @param min the minimum value to consider as "0.0" in the new range
     * @param max the maximum value to consider as "1.0" in the new range
     * @return a transform that will scale based on the given min and max points
     */
    public static UnaryTransform<Double, Double> minMaxScaler(double min, double max) {
        // Passing min greater than max makes the scaler take both bounds from the data instead.
        // Values outside [min, max] are clamped to 0.0 or 1.0, and a value equal to min maps to
        // 0.0.
        return new MinMaxScaler(min, max);
    }

    public static UnaryTransform<Double, Double> movingAvgPeakTrough(int windowSize, double numStdDevs, double influence,
                                                                     Peaks peaks) {
        // The output is 1.0, -1.0 or 0.0 per point, starting only after the first windowSize
        // observations. An influence of 1.0 keeps flagged values as they are for later windows,
        // while 0.0 replaces them with the previous filtered value.
        return new MovingAveragePeakTroughTransform(windowSize, numStdDevs, influence, peaks);
    }

    /**
     * Returns indices when density between them is over a threshold.
     *
     * @param windowLength smallest length to consider as going on candidate
     * @param maxWindowLength longest length to scan
     * @param minDensityCut threshold of density to break on
     * @param peaks candidate peaks to consider as part of the segments during a density scan
     * @return a subset of key values for timeseries passed in which are above a certain density, with roughly a
     * window of size windowLength
     */
    public static UnaryTransform<Integer, Integer> denseSegmentTransform(int windowLength, int maxWindowLength, double
            minDensityCut, Peaks peaks) {
        return new DensePeaks(windowLength, maxWindowLength, minDensityCut, peaks);
    }
}
