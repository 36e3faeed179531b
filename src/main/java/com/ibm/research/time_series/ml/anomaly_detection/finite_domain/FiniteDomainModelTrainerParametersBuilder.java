/*
 * Fluent builder contract for finite-domain trainer parameters. It joins configurable threshold
 * and window size with the generic task, parameter, system and plain builder contracts, each typed
 * to FiniteDomainModelTrainerParameters, so one object can set every setting and then build them.
 */
package com.ibm.research.time_series.ml.anomaly_detection.finite_domain;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ConfigurableAnomalyDetectionThreshold;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ConfigurableWindowSize;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ModelTrainingTaskParametersBuilder;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ParametersBuilder;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.SystemParametersBuilder;
import com.ibm.research.time_series.ml.analytics.util.Builder;

/**
 * Builder for FiniteDomainModelTrainerParameters
 *
 */
public interface FiniteDomainModelTrainerParametersBuilder extends ConfigurableAnomalyDetectionThreshold<FiniteDomainModelTrainerParametersBuilder>,
																   ConfigurableWindowSize<FiniteDomainModelTrainerParametersBuilder>,
																   ModelTrainingTaskParametersBuilder<FiniteDomainModelTrainerParameters>,
																   ParametersBuilder<FiniteDomainModelTrainerParameters>,
																   SystemParametersBuilder<FiniteDomainModelTrainerParameters>,
																   Builder<FiniteDomainModelTrainerParameters> {

	/**
	 * Sets the value later returned by getNumberOfBuckets and returns the builder, so calls can be
	 * chained.
	 */
	FiniteDomainModelTrainerParametersBuilder setNumberOfBuckets(int numberOfBuckets);
}
