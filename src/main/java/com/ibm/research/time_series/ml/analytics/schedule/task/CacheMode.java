package com.ibm.research.time_series.ml.analytics.schedule.task;

/**
 * Defines the caching policies the training tasks can use.
 */
public enum CacheMode {
	
	ON_TASK_EXECUTION,
	
	/**
	 * No caching is performed at all
	 */
	NONE
	
}
