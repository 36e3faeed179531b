package com.ibm.research.time_series.ml.analytics.model.fit.assess;

import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.ml.analytics.model.Model;

import java.io.Serializable;

/**
 * Checks, on a generic model, whether a set of criteria is met.
 */
public interface ModelAssessor extends Serializable {

	/**
	 * Returns true if the set of criteria is met.
	 *
	 * @param storage the time series storage that was used when creating the model
	 * @param model the model under examination
	 * @return true if the set of criteria is met, false otherwise
	 */
	<T> boolean meetsCriteria(BoundMultiTimeSeries<T, Double> storage, Model<T> model);
}
