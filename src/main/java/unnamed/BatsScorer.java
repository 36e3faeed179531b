/*
 * Adapts BatsFitTask to a grid optimizer: score turns one parameter map into a fit and returns its
 * grid score, or Double.MAX_VALUE for an unusable fit, while the lowest score seen and its
 * EvalResult are kept for getBestResult.
 */
package unnamed;

import com.ibm.research.time_series.forecasting.algorithms.BATS.BATSAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.BATS.BATSModelComponents;
import com.ibm.research.time_series.forecasting.util.optimizer.grid.DoubleParameter;
import com.ibm.research.time_series.forecasting.util.optimizer.grid.IParameterScorer;

import java.util.Map;

public final class BatsScorer implements IParameterScorer<DoubleParameter> {

	private double[] actual;
	private double[] updateValues;
	private int length;
	private final double[] weights;
	private BATSAlgorithm algorithm;
	private BATSModelComponents initialComponents;
	private double bestScore = Double.MAX_VALUE;
	private EvalResult bestResult = null;

	public BatsScorer(BATSAlgorithm algorithm,
			BATSModelComponents initialComponents, double[] actual,
			double[] updateValues, int length, double[] weights) {
		
		this.algorithm = algorithm;
		this.initialComponents = initialComponents;
		this.actual = actual;
		this.updateValues = updateValues;
		this.length = length;
		this.weights = weights;
	}

	public final double score(Map<String, DoubleParameter> parameters) {
		
		// alpha and beta must be present; a missing one throws NullPointerException here, before
		// the try.
		double alpha = (parameters.get("alpha")).getValue();
		double beta = (parameters.get("beta")).getValue();
		DoubleParameter gamma1 = parameters.get("gamma1");
		DoubleParameter gamma2 = parameters.get("gamma2");
		double[] gamma = null;
		int gammaCount = 0;
		// Neither gamma gives zero entries, both give two, and exactly one gives one.
		if (gamma1 != null || gamma2 != null) {
			gammaCount = gamma1 != null && gamma2 != null ? 2 : 1;
		}

		gamma = new double[gammaCount];
		if (gammaCount > 0) {
			// A map with only gamma2 is scored as worst rather than used.
			if (gamma1 == null) {
				return Double.MAX_VALUE;
			}
			gamma[0] = gamma1.getValue();
			if (gammaCount == 2) {
				gamma[1] = gamma2.getValue();
			}
		}
		
		// Built outside the try, so an alpha, beta or gamma out of range reaches the caller as
		// IllegalArgumentException.
		BatsFitTask task = new BatsFitTask(algorithm, initialComponents, alpha, beta, gamma, actual,
				this.updateValues, this.length, this.weights);
		
		try {
			EvalResult result = task.fit();
			double score = result.gridScore;
			if (!Double.isNaN(result.sse) && !Double.isNaN(score)) {
				// The lock keeps bestScore and bestResult paired if score runs on several threads;
				// strict less-than keeps the earlier result on ties.
				synchronized (this) {
					if (score < this.bestScore) {
						this.bestScore = score;
						this.bestResult = result;
					}

					return score;
				}
			} else {
				return Double.MAX_VALUE;
			}
		} catch (Exception e) {
			return Double.MAX_VALUE;
		}
	}

	public static EvalResult getBestResult(BatsScorer bats) {
		return bats.bestResult;
	}
}
