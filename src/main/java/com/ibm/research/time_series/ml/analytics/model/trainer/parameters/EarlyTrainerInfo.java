package com.ibm.research.time_series.ml.analytics.model.trainer.parameters;

/**
 * Part of ModelTrainingTaskParameters, alongside getRequiredDataLength.
 */
public interface EarlyTrainerInfo {

	/**
	 * 
	 * @return True if the model can be trained even before the configured minimum
	 *         length of data for the model has been filled. False if a model must
	 *         have at least the minimum required data available
	 */
	public boolean shouldTrainEarly();

}
