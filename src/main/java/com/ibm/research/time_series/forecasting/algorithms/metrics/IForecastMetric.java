/*
 * Defines the contract for forecast metrics: each actual value is fed in together with the
 * forecasting model, and error is then queried by steps ahead, reset, cloned or exported as an
 * online estimator.
 */
package com.ibm.research.time_series.forecasting.algorithms.metrics;

import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;
import com.ibm.research.time_series.forecasting.errors.IOnlineErrorEstimator;

import java.io.Serializable;

public interface IForecastMetric extends Serializable, Cloneable {
	void update(double x_t, IRegularOnlineAlgorithm prediction);
	double getErrorMetric(int steps);
	void reset();
	
	IForecastMetric clone();

	IOnlineErrorEstimator getOnlineError(int steps);
}
