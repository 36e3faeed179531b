package com.ibm.research.time_series.forecasting.anomaly.pointwise;

import com.ibm.research.time_series.forecasting.models.IForecastingModel;

import java.io.Serializable;

/**
 * The model is passed in on each call rather than held, so the caller decides when it is updated.
 */
public interface IForecastingAnomalyDetector extends Serializable {

	/**
	 * Indicates whether a given time, value pair is an anomaly
	 * 
	 * @param model
	 *            the forecasting model
	 * @param time
	 *            the time of the sample
	 * @param value
	 *            the value of the sample
	 * @return whether the time, value pair is an anomaly
	 */
	public boolean isAnomaly(IForecastingModel model, long time, double value);

	/**
	 * Called to reset the state of the detector
	 */
	public void resetDetector();
}
