package com.ibm.research.time_series.ml.anomaly_detection.flat_line;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.DataAvailabilityThreshold;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.TrainingWindow;

/**
 * Parameters relevant for preprocessing transform trainer
 * 
 */
public interface FlatLinePreprocessingTransformTrainerParameters extends DataAvailabilityThreshold, TrainingWindow {

}
