/*
 * Holds two time series, whose value types may differ, together as one Pair.
 */
package com.ibm.research.time_series.core.utils;

import com.ibm.research.time_series.core.timeseries.TimeSeries;

public final class  TSPair<LEFT, RIGHT> extends Pair<TimeSeries<LEFT>, TimeSeries<RIGHT>>{
	public TSPair(TimeSeries<LEFT> a, TimeSeries<RIGHT> b) {
		super(a, b);
	}
}
