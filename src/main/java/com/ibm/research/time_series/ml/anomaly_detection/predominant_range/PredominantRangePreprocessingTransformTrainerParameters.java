package com.ibm.research.time_series.ml.anomaly_detection.predominant_range;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.DataAvailabilityThreshold;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.FlatCheckParameters;
import com.ibm.research.time_series.ml.analytics.transform.peg.PegTransformTrainerParameters;

/**
 * Time series pre-processing parameters.
 * 
 *
 */
public interface PredominantRangePreprocessingTransformTrainerParameters extends DataAvailabilityThreshold, FlatCheckParameters, PegTransformTrainerParameters
{
	// Empty.
}
