package com.ibm.research.time_series.ml.analytics.model.trainer.parameters;

import com.ibm.research.time_series.ml.analytics.model.trainer.UnivariateModelTrainer;

/**
 * Interface for parameters of models to be built from the UnivariateOrchestrator
 */
public interface UnivariateParams extends ModelTrainingTaskParameters {
	/**
	 * Generic per call, like getPreprocessingTrainer, so one parameters object serves any key
	 * type.
	 */
	public <T> UnivariateModelTrainer<T> getModelTrainer();
}
