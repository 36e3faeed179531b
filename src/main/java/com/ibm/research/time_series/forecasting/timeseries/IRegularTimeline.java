package com.ibm.research.time_series.forecasting.timeseries;

/**
 * A timeline with regular sample intervals.
 */
public interface IRegularTimeline extends ITimeline {
	
}
