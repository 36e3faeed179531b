/*
 * Supplies, one at a time, the trainer parameter sets that SeasonalModelCombiner tries in turn.
 */
package com.ibm.research.time_series.ml.analytics.transform.season.model.selection;

import com.ibm.research.time_series.ml.analytics.transform.season.SeasonTransformTrainerParameters;

import java.util.Iterator;

public interface SeasonalParametersProvider extends Iterator<SeasonTransformTrainerParameters> {

}
