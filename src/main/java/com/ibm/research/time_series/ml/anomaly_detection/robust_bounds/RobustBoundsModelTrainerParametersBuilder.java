/*
 * Fluent builder contract for the robust-bounds trainer parameters. The search, training-task,
 * system and transform builder interfaces are parameterized by RobustBoundsModelTrainerParameters,
 * the type they produce. The configurable threshold, baseline, early-trainer and flat-check
 * interfaces are parameterized by this builder type, so their setters return it and calls can be
 * chained across all of them. The one setting specific to robust bounds is added here.
 */
package com.ibm.research.time_series.ml.anomaly_detection.robust_bounds;

import com.ibm.research.time_series.ml.analytics.model.fit.selection.search_space.bisection.BisectionSearchParametersBuilder;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ConfigurableAnomalyDetectionThreshold;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ConfigurableBaselineProvider;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ConfigurableEarlyTrainer;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ConfigurableFlatCheck;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ModelTrainingTaskParametersBuilder;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ParametersBuilder;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.SystemParametersBuilder;
import com.ibm.research.time_series.ml.analytics.transform.outlier.ExtremeValueRemovalTransformParametersBuilder;
import com.ibm.research.time_series.ml.analytics.transform.season.SeasonTransformTrainerParametersBuilder;
import com.ibm.research.time_series.ml.analytics.transform.spike.SpikeRemovalTransformParametersBuilder;

public interface RobustBoundsModelTrainerParametersBuilder extends
		BisectionSearchParametersBuilder<RobustBoundsModelTrainerParameters>, ConfigurableAnomalyDetectionThreshold<RobustBoundsModelTrainerParametersBuilder>,
		ConfigurableBaselineProvider<RobustBoundsModelTrainerParametersBuilder>, ConfigurableEarlyTrainer<RobustBoundsModelTrainerParametersBuilder>,
		ConfigurableFlatCheck<RobustBoundsModelTrainerParametersBuilder>, ModelTrainingTaskParametersBuilder<RobustBoundsModelTrainerParameters>,
		ParametersBuilder<RobustBoundsModelTrainerParameters>, SystemParametersBuilder<RobustBoundsModelTrainerParameters>, 
		ExtremeValueRemovalTransformParametersBuilder<RobustBoundsModelTrainerParameters>, SeasonTransformTrainerParametersBuilder<RobustBoundsModelTrainerParameters>,
		SpikeRemovalTransformParametersBuilder<RobustBoundsModelTrainerParameters>{

	/**
	 * Returns the builder for chaining; the value comes back through
	 * getMaximumAnomalyDetectionThreshold and caps the threshold given to the seasonal model
	 * builder.
	 */
	RobustBoundsModelTrainerParametersBuilder setMaximumAnomalyDetectionThreshold(double maximumAnomalyDetectionThreshold);
	
}
