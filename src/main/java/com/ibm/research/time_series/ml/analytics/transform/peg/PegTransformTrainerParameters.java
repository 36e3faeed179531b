package com.ibm.research.time_series.ml.analytics.transform.peg;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.DataAvailabilityThreshold;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.TrainingWindow;

/**
 * The parameters required for training the peg transform.
 */
public interface PegTransformTrainerParameters extends DataAvailabilityThreshold, TrainingWindow {

}
