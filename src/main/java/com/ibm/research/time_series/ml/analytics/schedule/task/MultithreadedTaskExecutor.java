package com.ibm.research.time_series.ml.analytics.schedule.task;

import java.util.concurrent.ExecutorService;

/**
 * A specification for tasks that can receive a thread pool to parallelize operations internally.
 */
public interface MultithreadedTaskExecutor {

	/**
	 * Provides the pool to use.
	 * 
	 * @param pool	the thread pool to use when executing the task.
	 */
	public void setExecutorService(ExecutorService pool);
	
}
