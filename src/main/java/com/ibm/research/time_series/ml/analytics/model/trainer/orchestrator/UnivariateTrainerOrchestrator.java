/*
 * Contract for training univariate composite models over a multi-key Double series from a
 * collection of UnivariateParams. windowOverride supplies TimeRange values keyed by String, and
 * how it is used is left to implementations.
 */
package com.ibm.research.time_series.ml.analytics.model.trainer.orchestrator;

import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.ml.analytics.model.CompositeModel;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.UnivariateParams;
import com.ibm.research.time_series.ml.data.TimeRange;

import java.util.Collection;
import java.util.Map;

public interface UnivariateTrainerOrchestrator<T> {
	public Collection<? extends CompositeModel<Model<T>, T>> train(BoundMultiTimeSeries<T, Double> data,
			Collection<UnivariateParams> parameters, Map<String, TimeRange> windowOverride);
}
