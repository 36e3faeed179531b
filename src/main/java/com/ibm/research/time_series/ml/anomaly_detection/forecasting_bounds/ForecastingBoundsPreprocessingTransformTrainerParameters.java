/*
 * Gathers the settings the forecasting-bounds preprocessing trainer reads into one parameter type
 * with no members of its own: a data-availability threshold, flat-check options, extreme-value
 * removal options and peg-transform trainer options.
 */
package com.ibm.research.time_series.ml.anomaly_detection.forecasting_bounds;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.DataAvailabilityThreshold;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.FlatCheckParameters;
import com.ibm.research.time_series.ml.analytics.transform.outlier.ExtremeValueRemovalTransformParameters;
import com.ibm.research.time_series.ml.analytics.transform.peg.PegTransformTrainerParameters;

public interface ForecastingBoundsPreprocessingTransformTrainerParameters
		extends DataAvailabilityThreshold, FlatCheckParameters,
		ExtremeValueRemovalTransformParameters,
		PegTransformTrainerParameters {
	/* No extra interface methods required */
}
