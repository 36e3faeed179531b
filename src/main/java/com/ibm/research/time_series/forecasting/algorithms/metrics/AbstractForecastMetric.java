/*
 * Supplies a shared clone for forecast metrics, using Object.clone for a shallow field copy that
 * subclasses then deepen for their own state.
 */
package com.ibm.research.time_series.forecasting.algorithms.metrics;

public abstract class AbstractForecastMetric implements IForecastMetric {
	private static final long serialVersionUID = -3791703281440007136L;

	@Override
	public AbstractForecastMetric clone() {
		try {
			return (AbstractForecastMetric)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}
}
