package com.ibm.research.time_series.ml.analytics.model.fit.selection;

import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.ml.analytics.model.Model;

import java.util.Iterator;

/**
 * Interface for classes that encapsulate a strategy that searches the values of parameter P
 * of a Model.
 *
 * @param <T> the type of the inputs
 * @param <P> the type of the parameter
 */
public interface ParameterValueSearcher<T, P> extends Iterator<P> {

	/**
	 * Allows this ParameterValueSearcher to get feedback regarding the previous parameter value
	 * it returned, such that it can decide which will be the next one.
	 *
	 * @param multiTimeSeries multi-time series storage that was used to train the model
	 * @param model the model trained with the parameter previously returned by next()
	 */
	void feedback(BoundMultiTimeSeries<T, Double> multiTimeSeries, Model<T> model);
}
