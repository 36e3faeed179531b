/*
 * Data-availability threshold that UseDAInMinLength may bring into length checks.
 */
package com.ibm.research.time_series.ml.analytics.model.trainer.parameters;

public interface DataAvailabilityThreshold {

	public double getDataAvailabilityThreshold();

}
