package com.ibm.research.time_series.ml.analytics.model.trainer.parameters;

/**
 * The default builder uses 28 days, 2,419,200,000 ms, and sets it only in whole days.
 */
public interface TrainingWindow {

	/***
	 * 
	 * @return the maximum age, in milliseconds, of training data that the model is
	 *         permitted to use
	 */
	public long getTrainingWindowSize();
}
