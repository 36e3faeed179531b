/*
 * A CircularBuffer of the given size, built with 0.0 as its second argument and nothing added.
 */
package com.ibm.research.time_series.forecasting.algorithms.internal;

import com.ibm.research.time_series.forecasting.util.CircularBuffer;

public class HistoriedStats extends CircularBuffer {

	private static final long serialVersionUID = 8220119171024610258L;

	public HistoriedStats(int size) {
		super(size, 0.0);
	}
}
