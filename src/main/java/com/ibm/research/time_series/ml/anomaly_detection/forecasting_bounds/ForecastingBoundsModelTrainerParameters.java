/*
 * Declares the full parameter set that the forecasting-bounds trainer reads: system, univariate,
 * window-size and preprocessing parameters, plus a confidence level.
 */
package com.ibm.research.time_series.ml.anomaly_detection.forecasting_bounds;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.SystemParameters;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.UnivariateParams;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.WindowSize;

/**
 * Parameters for {@link ForecastingBoundsModelTrainer}
 * 
 * These include
 * - preprocessing of outliers for training data
 *
 */
public interface ForecastingBoundsModelTrainerParameters extends SystemParameters, UnivariateParams, WindowSize, ForecastingBoundsPreprocessingTransformTrainerParameters {
	/**
	 * Passed into each trained ForecastingBoundsModel, where it drives both the detector and the
	 * boundsAt call.
	 */
	public double getConfidence();
}
