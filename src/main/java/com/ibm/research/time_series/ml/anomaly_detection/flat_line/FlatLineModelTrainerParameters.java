package com.ibm.research.time_series.ml.anomaly_detection.flat_line;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.SystemParameters;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.UnivariateParams;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.WindowSize;

/**
 * Flat line model trainer parameter container.
 */
public interface FlatLineModelTrainerParameters extends SystemParameters, UnivariateParams, WindowSize, FlatLinePreprocessingTransformTrainerParameters {
}
