/*
 * Scores one candidate set of BATS smoothing parameters against a training series. fit sets alpha,
 * beta and gamma on a clone of the initial components, then walks the first length points. At each
 * point it reads a one-step forecast from stepComponents, maps it back through the inverse Box-Cox
 * transform and feeds it to an online error estimator, and only then advances the state with
 * updateValues[i]. call simply runs fit.
 */
package unnamed;

import com.ibm.research.time_series.forecasting.algorithms.BATS.BATSAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.BATS.BATSModelComponents;
import com.ibm.research.time_series.forecasting.algorithms.BATS.BoxCox;
import com.ibm.research.time_series.forecasting.errors.ErrorMetricBuilder;
import com.ibm.research.time_series.forecasting.errors.IOnlineErrorEstimator;

import java.util.concurrent.Callable;

public final class BatsFitTask implements Callable {
	private double alpha;
	private double beta;
	private double[] gamma;
	private BATSModelComponents components;
	private double[] actual;
	private double[] updateValues;
	private int length;
	private final double[] weights;
	private BATSAlgorithm algorithm;
	private BATSModelComponents initialComponents;

	/**
	 * Accepts only values from 0.001 to 0.999 inclusive, so 0.0005 or 1.0 throws
	 * IllegalArgumentException.
	 */
	private static void checkUnitRange(double value) {
		if (value < 0.001D || value > 9.99E-1D) {
			throw new IllegalArgumentException("parameter is out of range");
		}
	}

	BatsFitTask(BATSAlgorithm algorithm, BATSModelComponents initialComponents, 
			double alpha, double beta, double[] gamma, double[] actual, 
			double[] updateValues, int length, double[] weights) {
		this.algorithm = algorithm;
		this.initialComponents = initialComponents;
		checkUnitRange(alpha);
		checkUnitRange(beta);

		// Gamma entries of exactly zero skip the range check, and an empty array checks nothing.
		for (int i = 0; i < gamma.length; i++) {
			if (gamma[i] != 0.0D) {
				checkUnitRange(gamma[i]);
			}
		}

		this.alpha = alpha;
		this.beta = beta;
		this.gamma = gamma;
		this.actual = actual;
		this.updateValues = updateValues;
		this.length = length;
		this.weights = weights;
	}

	public final EvalResult fit() {
		this.components = this.initialComponents.clone();
		this.components.alpha = this.alpha;
		this.components.beta = this.beta;
		this.components.gamma = this.gamma;
		double sse = 0.0D;
		int count = 0;
		double weightSum = 0.0D;
		ErrorMetricBuilder builder = (new ErrorMetricBuilder()).setMetric(
				BATSAlgorithm.getTrainingErrorMetric(this.algorithm));
		IOnlineErrorEstimator estimator = builder.build();
		double weightedError = 0.0D;

		for (int i = 0; i < this.length; i++) {
			double actualValue = this.actual[i];

			double transformed = BATSAlgorithm.stepComponents(this.components, 0.0D, false,
					false);
			double forecast = BoxCox.itransform(transformed, this.components.boxcoxparameter);
			double residual = actualValue - forecast;
			// A NaN residual leaves this point out of every sum and out of count, yet the state
			// below still advances.
			if (!Double.isNaN(residual)) {
				sse += Math.pow(residual, 2.0D);
				double error = estimator.update(actualValue, forecast);
				double weight = 1.0D;
				if (this.weights != null) {
					weight = this.weights[i];
				}

				weightedError += weight * error;
				weightSum += weight;
				++count;
			}

			BATSAlgorithm.stepComponents(this.components, this.updateValues[i], true,
					true);
		}

		// too few usable points: the error is not meaningful
		if (count < (double) this.length * 0.9D) {
			sse = Double.NaN;
		} else {
			// Rescales to the full length: with length 100 and 95 usable points, the mean over 95
			// is multiplied by 100; with 89 usable points the branch above gives NaN instead.
			sse /= (double) count;
			sse *= (double) this.length;
		}

		// With no usable points weightSum is zero, so the grid score is NaN.
		return new EvalResult(this.components, weightedError / weightSum, sse);
	}

	public final Object call() {
		return this.fit();
	}

}
