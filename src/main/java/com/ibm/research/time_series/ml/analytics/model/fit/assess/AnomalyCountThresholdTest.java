/*
 * Passes a model only when its anomaly count on the given storage does not exceed a limit derived
 * from the configured proportion. UtilsModelFitting turns the proportion into a limit over the
 * model's inputs, and then checks the model's anomalies against that limit.
 */
package com.ibm.research.time_series.ml.analytics.model.fit.assess;

import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.fit.UtilsModelFitting;

public final class AnomalyCountThresholdTest implements ModelAssessor {

	private static final long serialVersionUID = -544284429686548649L;

	private final double maxAnomalyProportionThreshold;

	public AnomalyCountThresholdTest(final double maxAnomalyProportionThreshold) {
		this.maxAnomalyProportionThreshold = maxAnomalyProportionThreshold;
	}

	@Override
	public final <T> boolean meetsCriteria(final BoundMultiTimeSeries<T, Double> storage, final Model<T> model) {
		if(model == null) {
			throw new NullPointerException("Did not expect null model");
		}

		// The limit is recomputed on every call from this model's own inputs, so one instance can
		// judge models over different input sets.
		return !UtilsModelFitting.exceedsAnomalyCountThreshold(storage, model, UtilsModelFitting.getAnomalyCountThreshold(storage, model.getInputs(), maxAnomalyProportionThreshold));
	}
}
