package com.ibm.research.time_series.ml.anomaly_detection.variant_invariant;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.DataAvailabilityThreshold;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.TrainingWindow;

/**
 * Parameters relevant for the variant invariant preprocessing transform trainer.
 */
public interface VariantInvariantPreprocessingTransformTrainerParameters extends DataAvailabilityThreshold, TrainingWindow {
}
