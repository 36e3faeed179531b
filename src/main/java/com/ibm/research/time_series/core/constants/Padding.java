package com.ibm.research.time_series.core.constants;

/** Which side of a time window is padded so that windows line up with the series' ends. */
public enum Padding {
	NONE, LEFT, RIGHT, BOTH
}
