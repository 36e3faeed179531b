/*
 * Factory producing a new one-step MSEForecastMetric on each call and reporting that metric's
 * fixed horizon of 1.
 */
package com.ibm.research.time_series.forecasting.algorithms.metrics;

public class MSEForecastMetricFactory implements IForecastMetricFactory {
	private static final long serialVersionUID = 3774961261155233558L;

	@Override
	public IForecastMetric createEstimator() {
		return new MSEForecastMetric();
	}

	@Override
	public int getHorizonLength() {
		return MSEForecastMetric.HORIZON_LENGTH;
	}

}
