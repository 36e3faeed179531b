/*
 * Read-only int window size; its setter is in ConfigurableWindowSize.
 */
package com.ibm.research.time_series.ml.analytics.model.trainer.parameters;

public interface WindowSize  {

	public int getWindowSize();
}
