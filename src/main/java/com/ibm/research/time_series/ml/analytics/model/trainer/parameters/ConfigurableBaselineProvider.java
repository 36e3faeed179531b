/*
 * Setter for the baselines-only flag, returning the generic T.
 */
package com.ibm.research.time_series.ml.analytics.model.trainer.parameters;

public interface ConfigurableBaselineProvider<T> {

	public T setOnlyCreateBaseLines(boolean shouldOnlyCreateBaselines);
}
