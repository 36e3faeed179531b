package com.ibm.research.time_series.ml.anomaly_detection.variant_invariant;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.AnomalyDetectionThreshold;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.SystemParameters;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.UnivariateParams;

/**
 * Parameters for the variant invariant algorithm.
 */
public interface VariantInvariantModelTrainerParameters extends SystemParameters, UnivariateParams, AnomalyDetectionThreshold,
        VariantInvariantPreprocessingTransformTrainerParameters {
}
