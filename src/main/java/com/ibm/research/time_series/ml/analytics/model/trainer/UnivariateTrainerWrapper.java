/*
 * Bundles a preprocessing trainer, a univariate model trainer and the TimeRange to train over into
 * one serializable value. The three references are fixed at construction and exposed through final
 * getters.
 */
package com.ibm.research.time_series.ml.analytics.model.trainer;

import com.ibm.research.time_series.ml.data.TimeRange;

import java.io.Serializable;

/**
 * Immutable object to wrap the preprocessing trainers and model trainer with
 * the required training window
 */
public final class UnivariateTrainerWrapper<T> implements Serializable {
	private static final long serialVersionUID = -8021597791576812111L;
	private final PreprocessingTransformTrainer<T> preprocessingTrainer;
	private final UnivariateModelTrainer<T> modelTrainer;
	private final TimeRange trainingWindow;

	public UnivariateTrainerWrapper(PreprocessingTransformTrainer<T> pt, UnivariateModelTrainer<T> mt,
			TimeRange trainingWindow) {
		// All three arguments are checked in one test, so a null in any of them fails with
		// IllegalArgumentException before any field is assigned.
		if (trainingWindow == null || pt == null || mt == null)
			throw new IllegalArgumentException("The preprocessingTrainer, modelTrainer, and trainingWindow cannot be null");
		this.preprocessingTrainer = pt;
		this.modelTrainer = mt;
		this.trainingWindow = trainingWindow;
	}

	public final PreprocessingTransformTrainer<T> getPreprocessingTrainer() {
		return preprocessingTrainer;
	}

	public final UnivariateModelTrainer<T> getModelTrainer() {
		return modelTrainer;
	}

	public final TimeRange getTrainingWindow() {
		return trainingWindow;
	}

}
