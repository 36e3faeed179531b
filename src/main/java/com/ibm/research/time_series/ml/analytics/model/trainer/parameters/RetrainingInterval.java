package com.ibm.research.time_series.ml.analytics.model.trainer.parameters;

/**
 * DefaultSystemParameters$Builder stores minutes times 60,000; its default is 86,400,000 ms.
 */
public interface RetrainingInterval {

	/***
	 * 
	 * @return the longest interval, in milliseconds, without retraining the model
	 */
	public long getRetrainingInterval();
}
