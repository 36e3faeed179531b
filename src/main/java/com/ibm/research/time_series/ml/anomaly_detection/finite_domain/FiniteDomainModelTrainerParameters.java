/*
 * Gathers every setting the finite-domain trainer reads by combining the threshold, model-name,
 * system, univariate, window-size and preprocessing parameter contracts, and adds a bucket count.
 */
package com.ibm.research.time_series.ml.anomaly_detection.finite_domain;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.AnomalyDetectionThreshold;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ModelNameProvider;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.SystemParameters;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.UnivariateParams;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.WindowSize;

/**
 * Parameters for the finite domain algorithm
 *
 */
public interface FiniteDomainModelTrainerParameters extends AnomalyDetectionThreshold, ModelNameProvider, SystemParameters, UnivariateParams, WindowSize, FiniteDomainPreprocessingTransformTrainerParameters {
	/**
	 * Passed to UtilsMath.getClusterBoundaries as the requested number of buckets when bin
	 * boundaries are learned.
	 */
	int getNumberOfBuckets();
}
