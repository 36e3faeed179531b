/*
 * Read-only boolean flag, shouldCreateBaselinesOnly, set through ConfigurableBaselineProvider.
 */
package com.ibm.research.time_series.ml.analytics.model.trainer.parameters;

public interface BaselineProvider {

	public boolean shouldCreateBaselinesOnly();

}
