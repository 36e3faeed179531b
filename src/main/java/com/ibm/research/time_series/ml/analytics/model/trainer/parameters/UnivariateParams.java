package com.ibm.research.time_series.ml.analytics.model.trainer.parameters;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ibm.research.time_series.ml.analytics.model.trainer.UnivariateModelTrainer;

/**
 * Interface for parameters of models to be built from the UnivariateOrchestrator
 */
public interface UnivariateParams extends ModelTrainingTaskParameters {
	/**
	 * Generic per call, like getPreprocessingTrainer, so one parameters object serves any key
	 * type.
	 */
	@JsonIgnore
	public <T> UnivariateModelTrainer<T> getModelTrainer();
}
