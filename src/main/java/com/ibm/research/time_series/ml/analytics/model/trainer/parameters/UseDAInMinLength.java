package com.ibm.research.time_series.ml.analytics.model.trainer.parameters;

/**
 * Turned on through ModelTrainingTaskParametersBuilder.setUseDAInMinLength, which takes no
 * argument.
 */
public interface UseDAInMinLength {
	
	/**
	 * 
	 * @return True if the model training should take {@link DataAvailabilityThreshold} into consideration when calculating
	 * if sufficient data has been provided to make this model
	 */
	public boolean useDAInMinLength();

}
