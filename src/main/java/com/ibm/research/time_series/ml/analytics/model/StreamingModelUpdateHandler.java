package com.ibm.research.time_series.ml.analytics.model;

import java.util.Set;

public interface StreamingModelUpdateHandler<M extends Model<T>, T> {

	/**
	 * Adds the given KPIs to the streaming model.
	 * @param kpiIds the ids associated with the KPIs
	 * @param timeTick the time tick 
	 */
	void addKPIsToStreamingModel(Set<T> kpiIds, long timeTick);

	/**
	 * The composite model that addKPIsToStreamingModel adds the given KPIs to.
	 */
	StreamingCompositeModel<M, T> getStreamingModel();
	
}
