/*
 * Supplies a model name, shared by the trainer interfaces and the parameter interfaces.
 */
package com.ibm.research.time_series.ml.analytics.model.trainer.parameters;

public interface ModelNameProvider {
	
	public String getModelName();

}
