package com.ibm.research.time_series.ml.analytics.model.trainer;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ModelNameProvider;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;

import java.io.Serializable;

public interface UnivariateModelTrainer<T> extends ModelNameProvider, Serializable {

	/**
	 * @param timeSeriesKey
	 *            The id of the time series being trained
	 * @param maxTime
	 *            The window to train from time zero to maxTime, inclusive
	 * @param data
	 *            The data to train against
	 * @return The model fit to the data
	 */
	public Model<T> train(T timeSeriesKey, PointwiseTransform<Observation<Double>, Observation<Double>> preprocessor,
			long maxTime, BoundMultiTimeSeries<T, Double> data);

}
