package com.ibm.research.time_series.forecasting.util;

import com.ibm.research.time_series.forecasting.transformation.TransformedData;
import com.ibm.research.time_series.forecasting.transformation.interpolate.OnlineLinearInterpolator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.NormalDistribution;
import org.apache.commons.math.distribution.NormalDistributionImpl;
import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.apache.commons.math.linear.DecompositionSolver;
import org.apache.commons.math.linear.LUDecompositionImpl;
import org.apache.commons.math.linear.MatrixIndexException;
import org.apache.commons.math.linear.RealMatrix;
import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.LinearInterpolator;
import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;
import org.apache.commons.math3.special.Erf;
import org.apache.commons.math3.stat.regression.SimpleRegression;

public class MathUtil {
	/**
	 * Shorthand for average(a, false): a single NaN or infinite entry carries into the result.
	 */
	public static double average(double[] a) {
		return average(a, false);
	}

	/**
	 * With ignoreNaN, NaN and infinite entries are skipped and the mean is over the rest; if none
	 * remain the result is NaN.
	 */
	public static double average(double[] a, boolean ignoreNaN) {
		final int endIdx = a.length - 1;
		double sum = 0;
		int cnt = 0;

		if (endIdx >= a.length) {
			throw new IllegalArgumentException("endIndex is too large for the given input data");
		}
		if (a == null || a.length <= 0) {
			return Double.NaN;
		}
		if (ignoreNaN) {
			for (int i = 0; i <= endIdx; i++) {
				double val = a[i];
				if (!Double.isNaN(val) && !Double.isInfinite(val)) {
					sum += val;
					cnt++;
				}
			}
			if (cnt == 0) {
				return Double.NaN;
			} else {
				return sum / cnt;
			}
		} else {
			for (int i = 0; i <= endIdx; i++) {
				sum += a[i];
			}
			return sum / (endIdx + 1);
		}
	}

	/**
	 * Result is one element shorter than y, e.g. [1, 4, 9] gives [3, 5]; an empty y gives a
	 * negative array size and throws.
	 */
	public static double[] difference(double[] y) {
		double[] x = new double[y.length - 1];
		for (int i = 0; i < x.length; i++) {
			x[i] = y[i + 1] - y[i];
		}
		return x;
	}

	/**
	 * Starts from -Double.MAX_VALUE; NaN entries never compare greater, so they are passed over.
	 */
	public static double max(double[] arr) {
		if (arr == null || arr.length == 0)
			return Double.NaN;

		double max = -Double.MAX_VALUE;
		for (int i = 0; i < arr.length; i++)
			if (arr[i] > max)
				max = arr[i];
		return max;
	}

	public static double min(double[] arr) {
		if (arr == null || arr.length == 0)
			return Double.NaN;

		double min = Double.MAX_VALUE;
		for (int i = 0; i < arr.length; i++)
			if (arr[i] < min)
				min = arr[i];
		return min;
	}

	/**
	 * Shifts every element by the same delta, so the mean becomes targetAvg and the spread is
	 * unchanged.
	 */
	public static void adjustAverage(double[] arr, double targetAvg) {
		final double delta = targetAvg - average(arr);
		for (int i = 0; i < arr.length; i++) {
			arr[i] += delta;
		}
	}

	/**
	 * Zero out the slope of the series
	 */
	public static void removeSlope(double[] arr) {
		removeSlope(arr, false);
	}

	/**
	 * Subtracts slope * i from element i, keeping the first value and zeroing the fitted slope:
	 * [1, 3, 5] has slope 2 and becomes [1, 1, 1].
	 */
	public static void removeSlope(double[] arr, boolean skipNaN) {
		final double slope = slope(arr, arr.length, skipNaN);
		double total = 0;
		for (int i = 0; i < arr.length; i++) {
			arr[i] -= total;
			total += slope;
		}
	}

	/**
	 * Removes the slope and shifts the series to a zero mean
	 */
	public static void removeSlopeAndAverage(double[] arr) {
		removeSlope(arr, true);
		adjustAverage(arr, 0);
	}

	public static double slope(double[] arr, int length) {
		return slope(arr, length, false);
	}

	/**
	 * Fits value against index over the first length entries; NaN when the array has fewer than
	 * two elements or length exceeds it.
	 */
	public static double intercept(double[] arr, int length, boolean skipNaN) {
		if (arr == null || arr.length < 2 || length > arr.length)
			return Double.NaN;
		SimpleRegression regression = new SimpleRegression();
		if (skipNaN) {
			for (int i = 0; i < length; i++) {
				final boolean valid = !Double.isNaN(arr[i]) && !Double.isInfinite(arr[i]);
				if (valid) {
					regression.addData(i, arr[i]);
				}
			}
		} else {
			for (int i = 0; i < length; i++) {
				regression.addData(i, arr[i]);
			}
		}
		return regression.getIntercept();

	}

	/**
	 * Only NaN is dropped; infinities are kept, unlike countValid. [1, NaN, 3] gives [1, 3].
	 */
	public static double[] omitNaN(final double[] arr) {
		if (arr == null) {
			return null;
		}
		final double[] result = new double[arr.length];

		int cnt = 0;
		for (int i = 0; i < arr.length; i++) {
			if (!Double.isNaN(arr[i])) {
				result[cnt++] = arr[i];
			}
		}
		final double[] trim = new double[cnt];
		System.arraycopy(result, 0, trim, 0, cnt);
		return trim;
	}

	public static double slope(double[] arr, int length, boolean skipNaN) {
		if (arr == null || arr.length < 2 || length > arr.length)
			return Double.NaN;

		SimpleRegression regression = new SimpleRegression();
		if (skipNaN) {
			for (int i = 0; i < length; i++) {
				final boolean valid = !Double.isNaN(arr[i]) && !Double.isInfinite(arr[i]);
				if (valid) {
					regression.addData(i, arr[i]);
				}
			}
		} else {
			for (int i = 0; i < length; i++) {
				regression.addData(i, arr[i]);
			}
		}

		return regression.getSlope();
	}

	/**
	 * Scales every element by newSum / currentSum, e.g. [1, 3] with newSum 8 uses ratio 2 and
	 * gives [2, 6]; a zero sum yields an infinite or NaN ratio.
	 */
	public static void adjustSum(double[] array, double newSum) {
		double sum = 0;
		final double avg = average(array);
		sum = avg * array.length;
		final double ratio = (newSum / sum);
		for (int i = 0; i < array.length; i++) {
			array[i] *= ratio;
		}
	}

	public static double stddev(double[] a) {
		return stddev(a, false);
	}

	/**
	 * Always uses the sample (n - 1) variance.
	 */
	public static double stddev(double[] a, boolean ignoreNaN) {
		double variance = variance(a, true, ignoreNaN);
		return Math.sqrt(variance);
	}

	/**
	 * With sampleStd the divisor is count - 1, so a single valid value gives NaN rather than 0.
	 */
	public static double variance(double[] a, boolean sampleStd, boolean ignoreNaN) {
		// get the mean
		double mean = average(a, ignoreNaN);

		// now we sum the square of the delta between mean and values
		double total = 0;
		int cnt = 0;
		if (ignoreNaN) {
			for (int i = 0; i < a.length; i++) {
				double val = a[i];
				if (!Double.isNaN(val) && !Double.isInfinite(val)) {
					total += (mean - val) * (mean - val);
					cnt++;
				}
			}
		} else {
			for (int i = 0; i < a.length; i++) {
				total += (mean - a[i]) * (mean - a[i]);
			}
			cnt = a.length;
		}
		if (sampleStd) {
			cnt--;
		}
		if (cnt <= 0) {
			return Double.NaN;
		}
		double avg = (total / (double) cnt);
		return avg;
	}

	// normalize between 0 and 1
	public static void normalize(double[] series) {
		double max = -Double.MAX_VALUE;
		double min = Double.MAX_VALUE;
		for (int i = 0; i < series.length; i++) {
			if (series[i] > max) {
				max = series[i];
			}
			if (series[i] < min) {
				min = series[i];
			}
		}
		final double range = max - min;
		if (range > 0) {
			for (int i = 0; i < series.length; i++) {
				final double value = series[i];
				final double normalized = (value - min) / range;
				series[i] = normalized;
			}
		} else {
			for (int i = 0; i < series.length; i++) {
				series[i] = 0;
			}
		}
	}

	public static double[] autoCovariance(double[] corrArr, int maxLag, boolean useNaNMask) {
		return autoCovariance(corrArr, maxLag, useNaNMask, true); // defaults to biased
	}

	/**
	 * result[j] sums products of deviations from the mean for pairs j apart. Biased divides every
	 * lag by N, unbiased by the N - j pairs seen. For [1, 2, 3], biased gives [2/3, 0, -1/3].
	 */
	public static double[] autoCovariance(double[] corrArr, int maxLag, boolean useNaNMask, boolean biased) {
		if (maxLag >= corrArr.length) {
			throw new RuntimeException("The number of given values must be larger than the request number of lags");
		}
		final double[] result = new double[maxLag + 1];
		Arrays.fill(result, 0.0);
		final int N = useNaNMask ? countValid(corrArr) : corrArr.length;
		int numInvalid = corrArr.length - N;
		// Any NaN or infinity is rejected here when the mask is on, so later steps see only finite
		// values.
		if (numInvalid != 0) {
			throw new IllegalArgumentException("Can't not compute ACF of series with invalid data");
		}
		// Reachable only for an empty array.
		if (N == 0) {
			return null;
		}
		final double xbar = average(corrArr); // i don't think we want to remove NaNs
		final int[] N_nonNaN = new int[maxLag + 1];
		for (int i = 0; i < corrArr.length; i++) {
			final double val = corrArr[i];
			final double vA = val - xbar;
			for (int j = 0; j < maxLag + 1; j++) {
				final int idx = i - j;
				if (idx >= 0) {
					final double val2 = corrArr[idx];
					final double vB = val2 - xbar;
					result[j] += vA * vB;
					N_nonNaN[j]++;
				}
			}
		}

		if (biased) {
			// this is the original version (biased)
			for (int i = 0; i < maxLag + 1; i++) {
				result[i] /= (double) N;
			}
		} else {
			// unbiased variant
			for (int i = 0; i < maxLag + 1; i++) {
				result[i] /= N_nonNaN[i];
			}
		}

		return result;
	}

	public static int countValid(double[] a) {
		int N = 0;
		for (int i = 0; i < a.length; i++) {
			final double val = a[i];
			if (Double.isNaN(val) || Double.isInfinite(val)) {
				continue;
			}
			N++;
		}
		return N;
	}

	/**
	 * Partial autocorrelation up to maxLag, computed from the autocovariance via
	 * the Yule-Walker equations.
	 */
	public static double[] partialAutoCorrelation(double[] corrArr, int maxLag, boolean ignoreNaN) {
		double[] result = new double[maxLag + 1];
		result[0] = 1.0; // lag 0 should always be 1
		if (maxLag > 0) {
			double[] ACF = autoCovariance(corrArr, maxLag, ignoreNaN);
			result = partialAutoCorrelation(ACF);
		}
		return result;
	}

	/**
	 * Returns null if any input is NaN or any lag's system is singular.
	 */
	public static double[] partialAutoCorrelation(double[] corrArr) {
		for (int i = 0; i < corrArr.length; i++) {
			if (Double.isNaN(corrArr[i])) {
				return null;
			}
		}

		final double[] result = new double[corrArr.length];

		result[0] = 1; // lag 0 is always 1

		// The partial autocorrelation at lag k is the last coefficient of the order-k Yule-Walker
		// fit.
		for (int i = 1; i < result.length; i++) {
			int lag = i;
			if (corrArr.length < lag + 1) {
				throw new RuntimeException("Unexpected");
			}
			double[] acf = yuleWalker(corrArr, lag);
			if (acf == null) {
				result[i] = Double.NaN;
			} else {
				result[i] = acf[lag - 1];
			}
			if (Double.isNaN(result[i])) {
				return null;
			}
		}
		return result;
	}

	/*
	 * Solves the Yule-Walker equations for the given autocorrelation values.
	 * 
	 * return the coefficients of Y(t) = c0 + a0*Y(t-1) + a1*Y(t-2) + ...
	 * The input values is NOT included in this array. Returns null if the
	 * autocorrelation matrix is singular.
	 */
	public static double[] yuleWalker(double[] input, int nCoefficient) {
		if (nCoefficient == 0) {
			throw new IllegalArgumentException("nCoefficient must be greater than 0");
		}
		if (input.length < nCoefficient + 1) {
			throw new IllegalArgumentException("Not enough values (" + input.length + ") for requested coefficients ("
					+ nCoefficient + ")");
		}
		final double[][] toep = new double[nCoefficient][];
		for (int i = 0; i < nCoefficient; i++) {
			toep[i] = new double[nCoefficient];
		}
		for (int i = 0; i < nCoefficient; i++) {
			for (int j = 0; j < nCoefficient; j++) {
				final int idx = Math.abs(i - j);
				final double val = input[idx];
				toep[i][j] = val;
			}
		}

		final double x[] = new double[nCoefficient];

		System.arraycopy(input, 1, x, 0, nCoefficient); // skip 0

		// Solve R a = x for a, where
		// R is the autocorrelation matrix (toep).
		// x = transpose of [R(1), R(2), R(3) ... R(order)]

		final Array2DRowRealMatrix xx = new Array2DRowRealMatrix(x);
		final Array2DRowRealMatrix b2 = new Array2DRowRealMatrix(toep);

		final LUDecompositionImpl lud = new LUDecompositionImpl(b2);
		final DecompositionSolver solver = lud.getSolver();
		if (!solver.isNonSingular()) {
			return null;
		}
		final RealMatrix Binverse = solver.getInverse();
		final RealMatrix result = Binverse.multiply(xx);
		final double[] a;
		try {
			a = result.getColumn(0);
		} catch (final MatrixIndexException e) {
			e.printStackTrace();
			throw e;
		}

		return a;
	}

	/**
	 * Row i regresses originalSeries[d + q + i] on its p previous series values and q previous
	 * eTerms; coefficients come back AR first, then MA. Indexing requires p <= d + q and eTerms to
	 * have at least originalSeries.length - 1 entries.
	 */
	public static double[] hannanRissanenEstimator(double[] eTerms, double[] originalSeries, int p, int q, int d) {

		final double[][] dependent = new double[originalSeries.length - (d + q)][];

		for (int i = 0; i < dependent.length; i++) {
			dependent[i] = new double[p + q];
			for (int k = 0; k < p; k++) {
				final int idx = d + q - k + i - 1;
				final double value = originalSeries[idx];
				dependent[i][k] = value;
			}
			for (int m = 0; m < q; m++) {
				final int idx = d + q - m + i - 1;
				final double value = eTerms[idx];
				dependent[i][m + p] = value;
			}
		}
		final Array2DRowRealMatrix xx = new Array2DRowRealMatrix(dependent);
		final RealMatrix xxT = xx.transpose();
		// Least squares through the normal equations: (X^T X)^-1 X^T b; a singular X^T X yields
		// null.
		final RealMatrix xTx = xxT.multiply(xx);
		final LUDecompositionImpl lud = new LUDecompositionImpl(xTx);
		final DecompositionSolver solver = lud.getSolver();
		if (!solver.isNonSingular()) {
			return null;
		}
		final RealMatrix Binverse = solver.getInverse();
		final RealMatrix X = Binverse.multiply(xxT);

		// Same length as dependent, so each target lines up with its row.
		final double[] bVec = new double[originalSeries.length - 1 - d - q + 1];
		System.arraycopy(originalSeries, d + q, bVec, 0, bVec.length);

		final RealMatrix bVecM = new Array2DRowRealMatrix(bVec);

		final RealMatrix result = X.multiply(bVecM);

		try {
			final double[] a = result.getColumn(0);
			return a;
		} catch (final MatrixIndexException e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Returns |z| * predictionError with z the standard normal quantile at (1 - confidence) / 2;
	 * confidence 0.95 gives about 1.96, so an error of 2 gives about 3.92. Confidence 0 gives 0.
	 */
	public static double confidenceInterval(double predictionError, double confidence) {
		if (confidence < 0 || confidence > 1) {
			throw new IllegalArgumentException("Confidence must be between 0 and 1, inclusive.");
		}
		if (Double.isNaN(predictionError)) {
			return Double.NaN;
		}
		if (predictionError < 0) {
			throw new IllegalArgumentException("Error (RMSE) must be non-negative.");
		}

		final NormalDistribution d = new NormalDistributionImpl(0, 1);
		double score;
		try {
			score = d.inverseCumulativeProbability((1 - confidence) / 2);
		} catch (final MathException e) {
			return Double.NaN;
		}
		final double absValue = (Math.abs(score));
		return (absValue * predictionError);
	}

	/**
	 * Relative test when |b| exceeds precision, absolute otherwise: 100.5 vs 100 with 0.01 passes
	 * through ratio 1.005.
	 */
	public static boolean isEqualWithinPrecision(double a, double b, double precision) {
		if (Math.abs(b) > precision) {

			final double ratio = a / b;

			if (Math.abs(ratio - 1) <= precision) {
				return true;
			} else {
				return false;
			}
		} else if (Math.abs(a - b) <= precision) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same length as the input with result[0] left at 0, unlike difference; findOutliers drops
	 * that leading zero.
	 */
	public static double[] derivative(double[] series) {
		if (series.length <= 1) {
			throw new IllegalArgumentException("array must have at least 2 elements");
		}
		final double[] result = new double[series.length];
		for (int i = 1; i < series.length; i++) {
			result[i] = series[i] - series[i - 1];
		}
		return result;
	}

	// returns the indices of local maxima, including plateaus and boundary peaks
	public static int[] findMaxima(double[] samples) {
		List<Integer> locatedMaxima = new ArrayList<Integer>();
		List<Integer> plateau = new ArrayList<Integer>();

		if (samples == null) {
			throw new IllegalArgumentException("null values");
		}
		if (samples.length == 0) {
			return new int[0];
		}
		if (samples.length == 1) {
			return new int[] { 0 };
		}
		if (samples[0] > samples[1]) {
			// peak on the boundary
			locatedMaxima.add(0);
		}

		double priorS = samples[0];
		for (int i = 1; i < (samples.length - 1); i++) {
			double thisS = samples[i];
			double nextS = samples[i + 1];
			if (thisS > priorS) {
				// we might have found the plateau part
				// we must check the next sample
				if (thisS > nextS) {
					// we have a simple peak
					locatedMaxima.add(i);
					// A strict peak ends any pending plateau.
					plateau.clear(); // clear any
				} else if (thisS == nextS) {
					// we have a plateau
					plateau.add(i);
				}
			} else {
				if (nextS < thisS) {
					if (plateau.size() > 0) {
						// this is the exit edge of a plateau
						locatedMaxima.addAll(plateau);
						locatedMaxima.add(i);
						plateau.clear();
					}
				} else if (nextS == thisS) {
					if (plateau.size() > 0) {
						// continuation of a plateau
						plateau.add(i);
					}
				} else {
					// the series rises again, so a pending plateau is not a maximum
					plateau.clear();
				}
			}
			priorS = thisS;
		}
		if (samples.length > 1) {
			if (samples[samples.length - 1] > samples[samples.length - 2]) {
				// we have a maximal value on the right boundary
				locatedMaxima.add(samples.length - 1);
			}
		}
		int[] maxima = new int[locatedMaxima.size()];
		for (int i = 0; i < maxima.length; i++) {
			maxima[i] = locatedMaxima.get(i);
		}
		return maxima;
	}

	/**
	 * w[i] = 0.54 - 0.46 cos(2 pi i / (N - 1)): 0.08 at both ends, 1 in the middle. inPlace
	 * overwrites origData.
	 */
	public static double[] applyHammingWindow(double[] origData, boolean inPlace) {
		final int length = origData.length;
		final double[] window = new double[length];
		final double TWO_PI = 2.0 * Math.PI;
		final double alpha = 0.54;
		final double diff = 1.0 - alpha;
		final double step = TWO_PI / (double) (length - 1);

		for (int i = 0; i < length; ++i) {
			window[i] = alpha - diff * Math.cos(i * step);
		}

		if (window.length != origData.length) {
			throw new RuntimeException("Hamming window is not the correct size");
		}

		double[] data = null;
		if (inPlace) {
			data = origData;
		} else {
			data = new double[origData.length];
		}

		for (int i = 0; i < origData.length; i++) {
			data[i] = origData[i] * window[i];
		}
		return data;
	}

	/**
	 * Periodic window with step 2 pi / N centred at round(N / 2); for N = 4 the weights are [0,
	 * 0.5, 1, 0.5].
	 */
	public static double[] applyHanningWindow(double[] origData, boolean inPlace) {
		final int length = origData.length;
		final double[] window = new double[length];

		final double TWO_PI = 2 * Math.PI;
		final double step = TWO_PI / length;
		final int N_PLUS_1_2 = (int) ((length / 2.0) + 0.5);

		for (int i = 0; i < length; ++i) {
			window[i] = (1 + Math.cos((i - N_PLUS_1_2) * step)) / 2.0;
		}
		if (window.length != origData.length) {
			throw new RuntimeException("Hamming window is not the correct size");
		}

		double[] data = null;
		if (inPlace) {
			data = origData;
		} else {
			data = new double[origData.length];
		}

		for (int i = 0; i < origData.length; i++) {
			data[i] = origData[i] * window[i];
		}
		return data;
	}

	/**
	 * Samples targetLength evenly spaced positions over [0, n - 1], e.g. 5 inputs to 3 outputs
	 * reads positions 0, 2, 4. Spline interpolation needs at least 3 points, linear at least 2.
	 */
	public static double[] resample(double[] input, int targetLength, boolean useSpline) {
		final UnivariateInterpolator interpolator;
		if (useSpline) {
			interpolator = new SplineInterpolator();
		} else {
			interpolator = new LinearInterpolator();
		}

		final double originalMaxIdx_asIdx = input.length - 1;
		// convert the input into XY pairs
		final double[] sourceX = new double[input.length];
		for (int i = 0; i < sourceX.length; i++) {
			sourceX[i] = i;
		}
		final UnivariateFunction interpolatingFunction = interpolator.interpolate(sourceX, input);

		final double[] xValues = new double[targetLength];
		final double step_inIdx = originalMaxIdx_asIdx / ((double) targetLength - 1);

		double x = 0;
		for (int i = 0; i < targetLength; i++) {
			// Accumulated rounding can push x past the last knot, where the interpolating function
			// rejects the argument.
			if (x > originalMaxIdx_asIdx) {
				x = originalMaxIdx_asIdx;
			}
			final double value = interpolatingFunction.value(x);
			xValues[i] = value;
			x += step_inIdx;
		}
		return xValues;
	}

	public static double lowerDecimal(double val, int decimals) {
		int dot = (int) (val * decimals % decimals);
		if (dot == 0) {
			// knock the value down by one step
			final double rounded = val - 1.0 / decimals;
			if (rounded > 0) {
				return rounded;
			} else {
				return 0.0;
			}
		} else {
			// if just put in original decimal place
			final double newVal = (dot - 1) / (double) decimals;
			return newVal;
		}
	}

	/**
	 * Returns the squared ratio; findOutliers takes its square root. N <= 1 returns 0.
	 */
	public static final double peirce_dev(double N, double n, double m) {
		/*
		 * Peirce's Criterion returns the maximum expected deviation for any number of
		 * observations within a single observation series.
		 * 
		 * R = peirce_dev(N,n,m) where: R = num_type; Maximum expected deviation for any
		 * number of observations within a single observation series. (vector) N = num
		 * elements; Total number of observations. (scalar) n = num elements;
		 * [optional=1] - 1->N; Number of outliers to be removed. (scalar) m =
		 * [optional=0] Number of model unknowns. (scalar)
		 * 
		 * Note: Peirce B.A. Criterion for the rejection of doubtful observations.
		 * Astron. J. Vol 2. 1854: pp.161 (see also pp.173-203)
		 */

		double Q;
		double x2 = 0;
		if (N > 1) {
			Q = (Math.pow(n, (n / N)) * Math.pow((N - n), ((N - n) / N))) / N;

			double r_new = 1;
			double r_old = 0;

			final double acc = 2e-16 * N;
			while (Math.abs(r_new - r_old) > acc) {
				double r_newn = Math.pow(r_new, n);

				// avoid division by 0
				if (r_newn == 0) {
					r_newn = 1e-6;
				}
				// x2 = 1+((N-m-n)/n)*(1-(Q^N/(r_newn))^(1/(N-n)))^2)

				x2 = 1 + (((N - m - n) / n) * (1 - Math.pow(Math.pow(Math.pow(Q, N) / r_newn, 1 / (N - n)), 2)));
				// Clamping also sets r_old equal to r_new, so the loop ends on its next check.
				if (x2 < 0) {
					x2 = 0;
					r_old = r_new;
				} else {
					r_old = r_new;
					r_new = Math.exp((x2 - 1) / 2) * Erf.erfc(Math.sqrt(x2) / Math.sqrt(2));
				}
			}

		} else {
			x2 = 0;
		}
		return x2;
	}

	/**
	 * Returned indices refer to origSeries: difference k is X[k] - X[k - 1], so the later point of
	 * each jump is flagged. Needs at least two values.
	 */
	public static List<Integer> findOutliers(double[] origSeries) {
		// STEP 1: ESTIMATE WITH SLOPE REMOVED TO PROTECT AGAINST TRENDED DATA

		// note, this function is dependent on square-intrval sampling among other
		// things

		double[] X = Arrays.copyOf(origSeries, origSeries.length);

		removeSlope(X);

		double[] X_diff = derivative(X);

		// get rid of first term

		double[] X_diff2 = Arrays.copyOfRange(X_diff, 1, X_diff.length);
		removeSlope(X_diff2);
		// STEP 2: NOW REMOVE ANY OUTLIERS (I.E. a difference exceeds the
		// threshold for rejection)
		// this is done iteratively until convergence

		final int nn = X_diff2.length;
		int m = 1;

		// setup outlier rejection loop

		double Os = 0;
		double M = 0;

		// Mean and deviation are computed once over all differences; later passes only raise m,
		// which changes the Peirce threshold.
		OnlineStats onlineStats = new OnlineStats();
		onlineStats.addSamples(X_diff2);

		boolean isDone = false;
		double Rinv = 0;
		List<Integer> removedIndices = new ArrayList<Integer>();

		while (!isDone) {
			isDone = true; // assume no bad outliers until proved otherwise

			Rinv = Math.sqrt(peirce_dev(nn, m, 0)); // 0: number of unknowns is zero
			Os = onlineStats.getStdDev();
			M = onlineStats.getMean();

			final double hi_thresh = M + (Rinv * Os);
			final double lo_thresh = M - (Rinv * Os);

			// Find outliers: a tad fraought with readability but more robust
			// than stripping recursively

			for (int lindx = 0; lindx < X_diff2.length; lindx++) {
				final double z = X_diff2[lindx];
				final int index = lindx + 1;
				// Each index is added at most once, and the loop stops after a pass that adds
				// none.
				if (((z < lo_thresh) || (z > hi_thresh)) && !removedIndices.contains(index)) {
					m++;
					isDone = false;
					// we remove the index form our data set
					removedIndices.add(index);
				}
			}
		}
		return removedIndices;
	}

	/**
	 * Returns ys itself, not a copy, when nothing is found; replaceSeriesOutliers tests for that
	 * identity.
	 */
	public static double[] markOutliers(double[] ys) {
		final List<Integer> outIndices = findOutliers(ys);
		if (outIndices.size() == 0) {
			// no outliers, nothing to do
			return ys;
		}
		final double[] y2Out = Arrays.copyOf(ys, ys.length);
		for (final int outIdx : outIndices) {
			final int idx = outIdx;
			y2Out[idx] = Double.NaN;
		}
		return y2Out;
	}

	public static double[] replaceSeriesOutliers(double[] ys) {

		final double[] yOut = markOutliers(ys);
		if (yOut == ys) {
			// no change...
			return ys;
		}

		double[] y2Out = Arrays.copyOf(ys, ys.length);
		// Index 0 is never flagged by findOutliers, so the scan starts at 1.
		for (int i = 1; i < yOut.length; i++) {
			if (Double.isNaN(yOut[i])) {
				y2Out[i] = Double.NaN;
			}
		}
		// this means that we delete the outlier points directly...
		// for example if we have a massive spike, after derivation, this looks like a
		// +V and a -V
		// to avoid this, we remove from the actual series

		final OnlineLinearInterpolator interp = new OnlineLinearInterpolator();
		double lastGoodVal = 0;
		TransformedData data = null;
		for (int i = 0; i < y2Out.length; i++) {
			final double v = y2Out[i];
			if (!Double.isNaN(v)) {
				lastGoodVal = v;
			}
			final TransformedData newData = interp.transform(i, v);
			if (newData != null) {
				if (data == null) {
					data = newData;
				} else {
					data = data.merge(newData);
				}
			}
		}
		if (data == null) {
			return y2Out;
		}
		final int numDataVals = data.values.length;
		// When fewer values come back than the series holds, the tail is padded with the last
		// non-NaN input, or 0 if there was none.
		if (data.values.length != y2Out.length) {
			y2Out = Arrays.copyOf(data.values, y2Out.length);
			// for right side interpolation
			for (int i = numDataVals; i < y2Out.length; i++) {
				y2Out[i] = lastGoodVal;
			}
		} else {
			y2Out = data.values;
		}

		return y2Out;
	}

	/**
	 * Akaike information criterion; lower values indicate a better model.
	 */

	public static double AIC(int numValues, double variance, int numFitParams) {
		final double term = (numValues * Math.log(variance / numValues));
		return term + (2 * numFitParams);
	}

	/**
	 * NaN when n <= k + 1. For n = 10, k = 2 the correction is 12/7, about 1.71.
	 */
	public static double AICc(int numValues, double variance, int numFitParams) {
		final int denom = numValues - numFitParams - 1;
		if (denom <= 0) {
			return Double.NaN;
		}
		return AIC(numValues, variance, numFitParams) + (2.0 * numFitParams * (numFitParams + 1) / denom);
	}

	/**
	 * Bayesian information criterion.
	 * 
	 * Penalizes model complexity more strongly than AIC, which helps to avoid
	 * overfitting.
	 */
	public static double BIC(int numValues, double variance, int numFitParams) {
		final double term = (numValues * Math.log(variance / numValues));
		return term + ((numFitParams + 2) * Math.log(numValues));
	}

}
