/*
 * Declares the builder contract for forecasting-bounds model trainer parameters. It combines
 * flat-check configuration, training task settings, generic parameter building, system settings
 * and extreme-value removal settings, all yielding ForecastingBoundsModelTrainerParameters.
 */
package com.ibm.research.time_series.ml.anomaly_detection.forecasting_bounds;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ConfigurableFlatCheck;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ModelTrainingTaskParametersBuilder;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ParametersBuilder;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.SystemParametersBuilder;
import com.ibm.research.time_series.ml.analytics.transform.outlier.ExtremeValueRemovalTransformParametersBuilder;

/**
 * Adds no members of its own; every setter and the build step come from the five extended
 * interfaces.
 */
public interface ForecastingBoundsModelTrainerParametersBuilder extends
	ConfigurableFlatCheck<ForecastingBoundsModelTrainerParametersBuilder>,
	ModelTrainingTaskParametersBuilder<ForecastingBoundsModelTrainerParameters>,
	ParametersBuilder<ForecastingBoundsModelTrainerParameters>,
	SystemParametersBuilder<ForecastingBoundsModelTrainerParameters>,
	ExtremeValueRemovalTransformParametersBuilder<ForecastingBoundsModelTrainerParameters> {
}
