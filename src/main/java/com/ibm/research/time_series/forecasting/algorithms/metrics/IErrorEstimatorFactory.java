/*
 * Declares a serializable factory that yields online error estimators, so a metric's estimator
 * choice can be serialized with its configuration.
 */
package com.ibm.research.time_series.forecasting.algorithms.metrics;

import com.ibm.research.time_series.forecasting.errors.IOnlineErrorEstimator;

import java.io.Serializable;

public interface IErrorEstimatorFactory extends Serializable {

	IOnlineErrorEstimator createEstimator();

}
