/*
 * Read-only contract for the fitting settings: an on/off flag and a threshold value.
 */
package com.ibm.research.time_series.ml.analytics.model.fit.parameters;

import java.io.Serializable;

public interface ModelFittingParameters extends Serializable {
	boolean isModelFittingEnabled();
	double getModelFittingThreshold();
}
