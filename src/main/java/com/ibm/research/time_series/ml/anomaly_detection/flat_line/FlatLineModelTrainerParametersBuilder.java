/*
 * Combines the task, general and system parameter builders for FlatLineModelTrainerParameters and
 * adds a setter for the sliding window size.
 */
package com.ibm.research.time_series.ml.anomaly_detection.flat_line;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ModelTrainingTaskParametersBuilder;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ParametersBuilder;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.SystemParametersBuilder;
import com.ibm.research.time_series.ml.analytics.util.Builder;

/**
 * Model parameter builder for the flat line model.
 */
public interface FlatLineModelTrainerParametersBuilder
  extends ModelTrainingTaskParametersBuilder<FlatLineModelTrainerParameters>, ParametersBuilder<FlatLineModelTrainerParameters>, SystemParametersBuilder<FlatLineModelTrainerParameters> {

  /**
   * Its return type is Builder of the parameter type, not this interface, so later chained calls
   * only see Builder's own methods.
   */
  Builder<FlatLineModelTrainerParameters> setSlidingWindowSize(int slidingWindowSize);
}
