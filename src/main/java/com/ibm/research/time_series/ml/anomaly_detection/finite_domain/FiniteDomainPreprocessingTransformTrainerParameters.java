package com.ibm.research.time_series.ml.anomaly_detection.finite_domain;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.DataAvailabilityThreshold;
import com.ibm.research.time_series.ml.analytics.transform.peg.PegTransformTrainerParameters;

/**
 * Parameters for all of the preprocessing methods for finite domain;
 * 
 */
public interface FiniteDomainPreprocessingTransformTrainerParameters extends DataAvailabilityThreshold, PegTransformTrainerParameters {
}
