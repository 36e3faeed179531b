package com.ibm.research.time_series.ml.analytics.model.trainer.parameters;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ibm.research.time_series.ml.analytics.model.trainer.PreprocessingTransformTrainer;

import java.io.Serializable;

public interface ModelTrainingTaskParameters extends DataAvailabilityThreshold, EarlyTrainerInfo, ModelNameProvider,
		RetrainingInterval, StickyAlarmCount, StickyMinDA, UseDAInMinLength, Serializable {

	/***
	 * 
	 * @return The amount of data needed, in milliseconds, for this model to be
	 *         trained
	 */
	public long getRequiredDataLength();

	/**
	 * Sits beside getPreprocessingTrainer, which is generic per call.
	 */
	public boolean isUnivariate();

	/**
	 * A generic method, so the key type T is chosen at each call site, not fixed by the
	 * parameters.
	 */
	@JsonIgnore
	public <T> PreprocessingTransformTrainer<T> getPreprocessingTrainer();

}
