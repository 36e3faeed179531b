/*
 * Setter for the extreme-outlier flat check; it takes a boxed Boolean.
 */
package com.ibm.research.time_series.ml.analytics.model.trainer.parameters;

public interface ConfigurableFlatCheck<T> {

	public T setExtremeOutlierFlatCheck(Boolean extremeOutlierFlatCheck);
}
