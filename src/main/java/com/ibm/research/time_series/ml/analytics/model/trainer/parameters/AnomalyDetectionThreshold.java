package com.ibm.research.time_series.ml.analytics.model.trainer.parameters;

/**
 * Interface to be implemented by all Anomaly Detection Systems which train
 * regular models, whose return value can be used to determine if a value is an
 * anomaly or not.
 */
public interface AnomalyDetectionThreshold {

	/**
	 * 
	 * @return The threshold that a non-scaled residual (one with zero mean and unit
	 *         standard deviation) must be above ( in absolute value ) to be declared an
	 *         anomaly
	 */
	public double getAnomalyDetectionThreshold();
}
