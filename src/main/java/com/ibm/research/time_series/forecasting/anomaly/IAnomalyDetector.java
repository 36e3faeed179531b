package com.ibm.research.time_series.forecasting.anomaly;

import com.ibm.research.time_series.forecasting.PMException;

import java.io.Serializable;

/**
 * An anomaly detector is an online process that checks time, value pairs to determine whether they are
 * anomalies.
 *
 */
public interface IAnomalyDetector extends Serializable {
	/**
	 * informs the underlying detector to reset the state of the detector.
	 */
	public void resetDetector();

	/**
	 * Tests to see if a time, value pair is an anomaly with respect to the underlying model
	 *
	 * @param time
	 *            the time value
	 * @param value
	 *            the data value
	 * @return whether the pair is an anomaly
	 * @throws PMException
	 */
	public boolean isAnomaly(long time, double value) throws PMException;
}
