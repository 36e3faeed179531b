package com.ibm.research.time_series.ml.model_selection.containers;

import org.apache.commons.math3.distribution.TDistribution;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All metrics are computed once in the constructor. predicted must be at least as long as actual.
 */
public class AccuracyMetrics {
	static final Logger L = LogManager.getLogger(AccuracyMetrics.class);

	protected final int N;
	// Sum of squared errors (actual - predicted)
	protected final double SSE;
	// Mean squared error (actual - predicted)
	protected final double MSE;
	// mean absolute error (Mean(Actual - predicted))
	protected final double MAE;
	// mean absolute error (Mean(Actual_i - actual_i+1))
	// Used to calculate MASE
	protected final double MAENaive;
	// Mean absolute percentage error
	protected final double MAPE;
	// Number of parameters optimized while fitting the model. Used to calculate df
	private final int fittedParameters;
	// Number of parameters used to penalize the model. Used to calculate AIC
	protected final int penalizedParameters;
	protected final Range range;

	/**
	 *
	 * @param actual array of observations
	 * @param predicted array of estimates (or forecasts) from model fit
	 * @param fittedParameters the number of parameters optimized while fitting the model
	 * @param penalizedParameters number of penalized parameters for AIC penalty calculations
	 */

	public AccuracyMetrics(double[] actual, double[] predicted, int fittedParameters, int penalizedParameters) {
		this.fittedParameters = fittedParameters;
		this.penalizedParameters = penalizedParameters;

		// min and max start from actual[0] even when predicted[0] is NaN. An empty input leaves
		// them NaN and range null.
		double min = actual.length == 0 ? Double.NaN : actual[0];
		double max = actual.length == 0 ? Double.NaN : actual[0];
		double sse = 0;
		double aeSum = 0;
		double apeSum = 0;
		double eMaeSum = 0;
		int n = 0;
		for (int t = 0; t < actual.length; t++) {
			double predictedT = predicted[t];
			// Steps with a NaN prediction are left out of N and every sum.
			if (Double.isNaN(predictedT)) {
				continue;
			}
			n++;

			double error = actual[t] - predictedT;

			if (actual[t] > max)
				max = actual[t];
			if (actual[t] < min)
				min = actual[t];

			if (actual[t] != 0)
				apeSum += Math.abs(error / actual[t]);
			else {
				// NaN stays NaN when added to, so one zero actual makes MAPE NaN.
				apeSum = Double.NaN;
			}

			sse += error * error;
			aeSum += Math.abs(error);
			if (t > 0) {
				// Uses actual[t-1] even when step t-1 was skipped.
				eMaeSum += Math.abs(actual[t] - actual[t-1]);
			}
		}
		N = n;
		range = Double.isNaN(min+max) ? null : new Range(min, max);
		SSE = sse;
		// Divides by the degrees of freedom. For example, SSE=40, N=10, fittedParameters=2 gives
		// MSE=5.
		MSE = SSE/(N-fittedParameters);
		MAE = aeSum/N;
		MAENaive = eMaeSum/(N-1);
		MAPE = apeSum/N;
	}

	// this is k
	public int parameterPenaltyK() {
		return penalizedParameters;
	}
	
	/**
	 * AIC = 2k + N ln(SSE/N). For example, k=2, N=10, SSE=10 gives 4.
	 */
	public double AIC () {return 2*penalizedParameters + N*Math.log(SSE/N);}

	public double RMSE() {
		return Math.sqrt(MSE);
	}

	public double MSE() {
		return MSE;
	}

	public double MAE() {
		return MAE;
	}
	
	public double MASE() {
		return MAE/MAENaive;
	}

	/**
	 * Maps MASE onto [0,1]. MASE 0.25 gives 0.75, while NaN or anything above 1 gives 0.
	 */
	public double accuracy() {
		double MASE = MASE();
		if (Double.isNaN(MASE))
			return 0;
		if (MASE > 1)
			return 0;
		return Math.max(0, 1 - MASE);
	}
	// probability good for both sides e.g. to determine bounds for a 0.95 confidence interval, p=0.05 must be used
	public static double tValue(double aGoodBothSidesProbability, int degreesOfFreedom) {
		TDistribution tDistribution = new TDistribution(degreesOfFreedom);
		// Two-sided quantile: p=0.05 looks up 0.975.
		return tDistribution.inverseCumulativeProbability(1-aGoodBothSidesProbability/2);
	}

	public int degreesOfFreedom() {
		return N-fittedParameters;
	}

	public Double MAPE() {
		return MAPE;
	}
	
	public double getMaeNaive() {
		return MAENaive;
	}
	
	public double getMae() {
		return MAE;
	}
	
	public Range getRange() {
		return range;
	}

	public double SSE() {
		return SSE;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Diagnostics{");
		sb.append(String.format("MASE=%1.3f, N=%d, #params=%d", MASE(), N, penalizedParameters));
		sb.append(", aic=").append(AIC());
		sb.append(", mse=").append(MSE);
		sb.append('}');
		return sb.toString();
	}
}
