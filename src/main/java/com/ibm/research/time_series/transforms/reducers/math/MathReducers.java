/*
 * Factory methods that each return a new instance of a reducer from this package under a typed
 * signature. Unary reducers work over one series and binary reducers over two.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.transforms.reducers.math.containers.MutualInformationCriterionResult;
import com.ibm.research.time_series.transforms.reducers.math.containers.UniformHistogram;
import com.ibm.research.time_series.ts_functions.algorithms.markov.MarkovModel;

import java.util.List;
import java.util.OptionalDouble;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.stat.regression.SimpleRegression;
import org.apache.commons.math3.transform.TransformType;

/**
 * Static class for accessing reducers used for mathematical operations
 */
public class MathReducers {
    public static UnaryReducer<Double, Double> median() {
        return new Median();
    }

    /**
     * Entropy counts values of any type, so this factory is generic in T rather than fixed to
     * Double.
     */
    public static <T> UnaryReducer<T, Double> entropy() {
        return new Entropy<>();
    }

    public static UnaryReducer<Double, Double> distanceVariance() {
        return new DistanceVariance();
    }

    /**
     * Both distance reducers throw when the two segments differ in size.
     */
    public static BinaryReducer<Double, Double, Double> distanceCovariance() {
        return new DistanceCovariance();
    }

    public static BinaryReducer<Double, Double, Double> distanceCorrelation() {
        return new DistanceCorrelation();
    }

    /**
     * Uses the trapezoidal rule over the time ticks; an empty segment yields 0.0 and a single
     * observation yields its own value.
     */
    public static UnaryReducer<Double, Double> integral() {
        return new Integral();
    }

    public static UnaryReducer<Double, Double> sum() {
        return new Sum();
    }

    public static UnaryReducer<Double, Double> average() {
        return new Average();
    }

    public static BinaryReducer<Double, Double, Double> correlation() {
        return new Correlation();
    }

    /**
     * Returns 2n-1 values centred on lag zero, with n the length of the first series, or all zeros
     * if either series is constant.
     */
    public static BinaryReducer<Double, Double, List<Double>> crossCorrelation() {
        return new CrossCorrelation();
    }

    public static UnaryReducer<Double, List<Double>> autoCorrelation() {
        return new AutoCorrelation();
    }

    public static BinaryReducer<Double, Double, double[]> convolve() {
        return new Convolve();
    }

    /**
     * Returns one Complex per observation, and the inverse is scaled by 1/n.
     */
    public static UnaryReducer<Double, Complex[]> fft(TransformType transformType) {
        return new FFT(transformType);
    }

    public static UnaryReducer<Complex, Complex[]> complexFFT(TransformType transformType) {
        return new ComplexFFT(transformType);
    }

    public static UnaryReducer<Double, Double> standardDeviation() {
        return new StandardDeviation();
    }

    public static UnaryReducer<Double, Double> skewness(boolean biased) {
        return new Skewness(biased);
    }

    /**
     * Defaults to the biased estimate, as kurtosis() does.
     */
    public static UnaryReducer<Double, Double> skewness() {
        return skewness(true);
    }

    public static UnaryReducer<Double, Double> kurtosis() {
        return kurtosis(true);
    }

    /**
     * With biased set, the central moment of order 4.0 from Moment is used; otherwise the
     * commons-math Kurtosis is used.
     */
    public static UnaryReducer<Double, Double> kurtosis(boolean biased) {
        return new Kurtosis(biased);
    }

    public static UnaryReducer<Double, OptionalDouble> min() {
        return new Min();
    }

    /**
     * Max yields an empty OptionalDouble for an empty series.
     */
    public static UnaryReducer<Double, OptionalDouble> max() {
        return new Max();
    }

    /**
     * describeNumeric passes 25, 50 and 75 here for the quartiles.
     */
    public static UnaryReducer<Double, Double> percentile(double p) {
        return new Percentile(p);
    }

    public static <T extends Number> UnaryReducer<T, NumericStats> describeNumeric() {
        return new DescribeNumericalReducer<>();
    }

    /**
     * order is the number of preceding values that form a state.
     */
    public static <T> UnaryReducer<T, MarkovModel<T>> markovModel(int order) {
        return new MarkovModelCreation<>(order);
    }

    /**
     * Values outside [min, max) are skipped, and the bin index is
     * floor((v-min)/((max-min)/numDivisions)), so with min 0, max 10 and 5 bins, 4.0 lands in bin
     * 2. With normalize set, each bin is divided by the number of values that landed in any bin.
     */
    public static UnaryReducer<Double, List<Double>> histogram(double min, double max, int numDivisions, boolean normalize) {
        return new Histogram(min, max, numDivisions, normalize);
    }

    /**
     * Builds a normalized histogram with the same bounds and wraps it in a CDF.
     */
    public static UnaryReducer<Double, CDF> cdf(double min, double max, int numDivisions) {
        return new CumulativeDistributionFunction(min, max, numDivisions);
    }

    public static UnaryReducer<Double, Double> absEnergy() {
        return new AbsEnergy();
    }

    public static UnaryReducer<Double, Double> absSumOfChanges() {
        return new AbsSumOfChanges();
    }

    public static UnaryReducer<Double, Double> c3(int lag) {
        return new C3(lag);
    }

    /**
     * sumOfSquares is the total abs energy of the whole series, and each chunk's abs energy is
     * divided by it.
     */
    public static UnaryReducer<Double, Double> energyRatio(double sumOfSquares) {
        return new EnergyRatio(sumOfSquares);
    }

    public static <T1, T2> BinaryReducer<T1, T2, Double> mutualInformation() {
        return new MutualInformation<>();
    }

    public static BinaryReducer<Double, Double, MutualInformationCriterionResult> mutualInformationCriterion(double minX, double maxX, int xBins, double minY, double maxY, int yBins, double sigThreshold) {
        return new MutualInformationCriterion(minX, maxX, xBins, minY, maxY, yBins, sigThreshold);
    }

    public static BinaryReducer<Double, Double, MutualInformationCriterionResult> mutualInformationCriterion(double minX, double maxX, int xBins, double minY, double maxY, int yBins) {
        return new MutualInformationCriterion(minX, maxX, xBins, minY, maxY, yBins);
    }

    public static UnaryReducer<Double, SimpleRegression> regression(boolean intercept) {
        return new Regression(intercept);
    }

    /**
     * Defaults to fitting with an intercept.
     */
    public static UnaryReducer<Double, SimpleRegression> regression() {
        return regression(true);
    }

    public static UnaryReducer<Double, UniformHistogram> uniformHistogram(int bins) {
        return new UniformHistogramTransform(bins);
    }
}
