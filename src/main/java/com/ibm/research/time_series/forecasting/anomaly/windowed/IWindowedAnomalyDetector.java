package com.ibm.research.time_series.forecasting.anomaly.windowed;

import com.ibm.research.time_series.forecasting.anomaly.IAnomalyDetector;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;

public interface IWindowedAnomalyDetector extends IAnomalyDetector {

	/**
	 * @return a timeseries made up of samples from the underlying window
	 */
	public ITimeseries getLastWindow();
}
