/*
 * Contract for training one composite model across all keys of a multi-key Double series at once.
 * It takes a map of per-key pointwise preprocessing transforms. Implementations also supply a
 * model name and act as a MultithreadedTaskExecutor.
 */
package com.ibm.research.time_series.ml.analytics.model.trainer;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.ml.analytics.model.CompositeModel;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ModelNameProvider;
import com.ibm.research.time_series.ml.analytics.schedule.task.MultithreadedTaskExecutor;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;

import java.util.Map;

public interface MultivariateModelTrainer<T> extends ModelNameProvider, MultithreadedTaskExecutor {
	 
	/**
	 * The transforms map is keyed by the same T as the series. The result is a single
	 * CompositeModel whose parts are Model<T> instances.
	 */
	public com.ibm.research.time_series.ml.analytics.model.CompositeModel<Model<T>, T> train(
			Map<T,PointwiseTransform<Observation<Double>, Observation<Double>>> transforms,
			BoundMultiTimeSeries<T, Double> data);
}
