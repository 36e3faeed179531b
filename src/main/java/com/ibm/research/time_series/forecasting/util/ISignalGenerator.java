/*
 * Declares a source of values keyed by a long time, read one at a time or as a whole series over a
 * timeline.
 */
package com.ibm.research.time_series.forecasting.util;

import com.ibm.research.time_series.forecasting.timeseries.ITimeline;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;

public interface ISignalGenerator {
	public double getValue(long time);
	public ITimeseries generateTimeseries(ITimeline timeline);
}
