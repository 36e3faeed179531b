/*
 * Collects the bisection-search, threshold, baseline, system, univariate and preprocessing
 * settings into one object, so a single instance can configure both the robust-bounds model
 * trainer and its preprocessing trainer.
 */
package com.ibm.research.time_series.ml.anomaly_detection.robust_bounds;

import com.ibm.research.time_series.ml.analytics.model.fit.selection.search_space.bisection.BisectionSearchParameters;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.AnomalyDetectionThreshold;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.BaselineProvider;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.SystemParameters;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.UnivariateParams;

public interface RobustBoundsModelTrainerParameters 
	extends BisectionSearchParameters, AnomalyDetectionThreshold, BaselineProvider, SystemParameters, UnivariateParams,RobustBoundsPreprocessingTransformTrainerParameters {
	/**
	 * Upper limit handed to RobustBoundsModelBuilder with every seasonal model the trainer builds.
	 */
	double getMaximumAnomalyDetectionThreshold();
}
