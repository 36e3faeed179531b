package com.ibm.research.time_series.core.constants;

/** How a requested range relates to the cached range. */
public enum CacheHit {
	NONE, FULL, BEFORE, AFTER, MIDDLE
}
