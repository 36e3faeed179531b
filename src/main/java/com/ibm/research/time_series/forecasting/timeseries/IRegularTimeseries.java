package com.ibm.research.time_series.forecasting.timeseries;

/**
 * A time series with regular sample intervals.
 */
public interface IRegularTimeseries extends ITimeseries {
	
}
