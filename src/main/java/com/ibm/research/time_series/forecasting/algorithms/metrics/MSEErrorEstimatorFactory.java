/*
 * Error-estimator factory whose createEstimator returns a new OnlineMSE on every call, so each
 * step of a metric gets its own mean-squared-error accumulator.
 */
package com.ibm.research.time_series.forecasting.algorithms.metrics;

import com.ibm.research.time_series.forecasting.errors.IOnlineErrorEstimator;
import com.ibm.research.time_series.forecasting.errors.OnlineMSE;

public class MSEErrorEstimatorFactory implements IErrorEstimatorFactory {
	private static final long serialVersionUID = -8434291699938362944L;

	@Override
	public IOnlineErrorEstimator createEstimator() {
		return new OnlineMSE();
	}

}
