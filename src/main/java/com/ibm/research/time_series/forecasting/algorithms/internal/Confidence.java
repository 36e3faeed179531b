package com.ibm.research.time_series.forecasting.algorithms.internal;

import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;
import com.ibm.research.time_series.forecasting.util.MathUtil;

/**
 * Utility methods for computing confidence intervals and prediction intervals.
 */
public class Confidence {
	/**
	 * Compute a prediction interval for an algorithm that fits a normal
	 * distribution to the residuals.
	 * 
	 * @param prediction The predicted value.
	 * @param residualVariance The residual variance.
	 * @param confidence Confidence. Must be between 0.0 and 1.0.
	 * 
	 * @return A prediction interval of the form [lower bound, upper bound].
	 */
	public static double[] predictionInterval(final double prediction, final double residualVariance, final double confidence) {
		// The range is checked before the square root or the spread is computed.
		if (confidence < 0 || confidence > 1) {
			throw new IllegalArgumentException("Confidence must be between 0 and 1, inclusive.");
		}

		final double sigma = Math.sqrt(residualVariance);

		final double upperBound;
		final double lowerBound;

		final double delta = MathUtil.confidenceInterval(sigma, confidence);
		// A NaN prediction or spread gives an unbounded interval instead of NaN bounds.
		if (Double.isNaN(prediction) || Double.isNaN(delta)) {
			lowerBound = Double.NEGATIVE_INFINITY;
			upperBound = Double.POSITIVE_INFINITY;
		} else {
			upperBound = prediction + delta;
			lowerBound = prediction - delta;
		}

		return new double[] { lowerBound, upperBound };
	}

	/**
	 * Compute a prediction interval around the forecast of an algorithm,
	 * using the algorithm's error estimate as the spread.
	 * 
	 * @param alg A regular online algorithm.
	 * @param steps Number of steps ahead.
	 * @param confidence Confidence. Must be between 0.0 and 1.0.
	 * 
	 * @return A prediction interval of the form [lower bound, upper bound].
	 */
	public static double[] boundsAhead(IRegularOnlineAlgorithm alg, int steps, double confidence) {
		// An uninitialized algorithm returns the unbounded interval before confidence and steps
		// are checked, so bad arguments are not rejected then.
		if (!alg.isInitialized())
			return new double[] { Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY };

		if (confidence < 0 || confidence > 1)
			throw new IllegalArgumentException("Confidence must be between 0 and 1, inclusive.");

		if (steps <= 0) {
			throw new IllegalArgumentException("steps ahead must be 1 or more");
		}

		double prediction = alg.forecastAhead(steps);
		double error = alg.errorAhead(steps);
		// The algorithm's errorAhead value takes the place of the sigma that predictionInterval
		// derives from the variance.
		double delta = MathUtil.confidenceInterval(error, confidence);
		if (Double.isNaN(prediction) || Double.isNaN(delta)) {
			return new double[] { Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY };
		}
		return new double[] { prediction - delta, prediction + delta };
	}
}
