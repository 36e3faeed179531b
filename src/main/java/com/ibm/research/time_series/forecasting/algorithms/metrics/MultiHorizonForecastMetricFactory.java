/*
 * Factory that captures an error-estimator factory, horizon length and the two mode flags, and
 * builds a new MultiHorizonForecastMetric with them on each createEstimator call. Because each
 * metric builds its estimators from the shared factory, each metric gets its own accumulators.
 * getHorizonLength reports the configured horizon.
 */
package com.ibm.research.time_series.forecasting.algorithms.metrics;

public class MultiHorizonForecastMetricFactory implements IForecastMetricFactory {
	private static final long serialVersionUID = 6888587282754394994L;
	
	private final IErrorEstimatorFactory factory;
	private final int horizonLength;
	private final boolean useFullHistory;
	private final boolean stepsAheadIndependent;

	public MultiHorizonForecastMetricFactory(int horizonLength, boolean useFullHistory, boolean stepsAheadIndependent) {
		this(null, horizonLength, useFullHistory, stepsAheadIndependent);
	}
	
	
	public MultiHorizonForecastMetricFactory(IErrorEstimatorFactory factory, int horizonLength, boolean useFullHistory, boolean stepsAheadIndependent) {
		// A null factory falls back to MSE. horizonLength is not checked here: the metric
		// constructor rejects values below 1 when createEstimator runs.
		if (factory == null) {
			factory = new MSEErrorEstimatorFactory();
		}

		this.factory = factory;
		this.horizonLength = horizonLength;
		this.useFullHistory = useFullHistory;
		this.stepsAheadIndependent = stepsAheadIndependent;
	}

	@Override
	public IForecastMetric createEstimator() {
		return new MultiHorizonForecastMetric(factory, this.horizonLength, useFullHistory, stepsAheadIndependent);
	}

	@Override
	public int getHorizonLength() {
		return this.horizonLength;
	}

}
