package com.ibm.research.time_series.ml.anomaly_detection.predominant_range;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.SystemParameters;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.UnivariateParams;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.WindowSize;

/**
 * Parameters
 * 
 */
public interface PredominantRangeModelTrainerParameters extends
		SystemParameters, UnivariateParams, WindowSize,
		PredominantRangePreprocessingTransformTrainerParameters
{
	/*
	 * Empty parameter set
	 */
}
