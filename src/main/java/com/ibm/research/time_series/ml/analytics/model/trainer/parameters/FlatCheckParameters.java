/*
 * Read-only flag for the extreme-outlier flat check, set via ConfigurableFlatCheck.
 */
package com.ibm.research.time_series.ml.analytics.model.trainer.parameters;

public interface FlatCheckParameters {

	public boolean extremeOutlierFlatCheck();
}
