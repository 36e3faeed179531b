/*
 * Named constant whose value is read back as a type the caller chooses.
 */
package com.ibm.research.time_series.ml.analytics.model.trainer.parameters;

public interface ParameterConstant {
	public String getName();

	public <T> T getValue(Class<T> clazz);
}
