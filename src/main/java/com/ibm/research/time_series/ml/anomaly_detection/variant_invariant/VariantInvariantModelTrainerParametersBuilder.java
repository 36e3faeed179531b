package com.ibm.research.time_series.ml.anomaly_detection.variant_invariant;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ConfigurableAnomalyDetectionThreshold;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ModelTrainingTaskParametersBuilder;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ParametersBuilder;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.SystemParametersBuilder;

/**
 * Builder for {@link VariantInvariantModelTrainerParameters}.
 */
public interface VariantInvariantModelTrainerParametersBuilder extends ConfigurableAnomalyDetectionThreshold<VariantInvariantModelTrainerParametersBuilder>,
        ModelTrainingTaskParametersBuilder<VariantInvariantModelTrainerParameters>,
        ParametersBuilder<VariantInvariantModelTrainerParameters>,
        SystemParametersBuilder<VariantInvariantModelTrainerParameters> {
}
