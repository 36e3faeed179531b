package com.ibm.research.time_series.core.constants;

/** The tick at which a time window's segment is placed. */
public enum ResultingTimeStamp {
	START_OF_WINDOW, END_OF_WINDOW
}
