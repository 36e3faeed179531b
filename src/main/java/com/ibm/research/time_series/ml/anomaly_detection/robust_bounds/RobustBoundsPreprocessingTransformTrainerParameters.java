/*
 * Combines the early-trainer, flat-check, extreme-value, peg, seasonal and spike parameter sets
 * into one type. A single object can then be handed to each stage of the preprocessing chain. It
 * declares nothing of its own, and RobustBoundsModelTrainerParameters extends it.
 */
package com.ibm.research.time_series.ml.anomaly_detection.robust_bounds;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.EarlyTrainerInfo;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.FlatCheckParameters;
import com.ibm.research.time_series.ml.analytics.transform.outlier.ExtremeValueRemovalTransformParameters;
import com.ibm.research.time_series.ml.analytics.transform.peg.PegTransformTrainerParameters;
import com.ibm.research.time_series.ml.analytics.transform.season.SeasonTransformTrainerParameters;
import com.ibm.research.time_series.ml.analytics.transform.spike.SpikeRemovalTransformTrainerParameters;

public interface RobustBoundsPreprocessingTransformTrainerParameters 
	extends EarlyTrainerInfo, FlatCheckParameters, ExtremeValueRemovalTransformParameters, PegTransformTrainerParameters, SeasonTransformTrainerParameters,
		SpikeRemovalTransformTrainerParameters {
	
}
