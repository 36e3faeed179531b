/*
 * Setter for the int window size, the counterpart of WindowSize.
 */
package com.ibm.research.time_series.ml.analytics.model.trainer.parameters;

public interface ConfigurableWindowSize<T> {

	public T setWindowSize(int windowSize);
}
