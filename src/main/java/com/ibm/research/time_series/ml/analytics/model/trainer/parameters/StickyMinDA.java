/*
 * Read-only sticky minimum DA as a double; the builder's default is 90.
 */
package com.ibm.research.time_series.ml.analytics.model.trainer.parameters;

public interface StickyMinDA {

	public double getStickyMinDA();
}
