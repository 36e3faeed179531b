/*
 * Declares a serializable factory that creates forecast metrics and reports the horizon length
 * they cover.
 */
package com.ibm.research.time_series.forecasting.algorithms.metrics;

import java.io.Serializable;

public interface IForecastMetricFactory extends Serializable {

	int getHorizonLength();
	IForecastMetric createEstimator();
}
