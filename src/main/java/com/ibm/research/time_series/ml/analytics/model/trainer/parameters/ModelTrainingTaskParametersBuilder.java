/*
 * Builder for training-task parameters. On top of ParametersBuilder, it adds the
 * use-DA-in-min-length switch and the data-availability threshold.
 */
package com.ibm.research.time_series.ml.analytics.model.trainer.parameters;

public interface ModelTrainingTaskParametersBuilder<T extends ModelTrainingTaskParameters> extends ParametersBuilder<T> {

	public ModelTrainingTaskParametersBuilder<T> setUseDAInMinLength();
	
	public ModelTrainingTaskParametersBuilder<T> setDataAvailabilityThreshold(double dataAvailabilityThreshold);
	
}
