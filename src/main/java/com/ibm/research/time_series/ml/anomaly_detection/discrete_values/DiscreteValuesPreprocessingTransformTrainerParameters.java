package com.ibm.research.time_series.ml.anomaly_detection.discrete_values;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.DataAvailabilityThreshold;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.TrainingWindow;

/**
 * Defines the interface for discrete values trainer parameters.
 */
public interface DiscreteValuesPreprocessingTransformTrainerParameters extends DataAvailabilityThreshold, TrainingWindow {

}
