/*
 * Contract for deriving a pointwise Double preprocessing transform for one key of a multi-key
 * series, given a periodicity. It is Serializable so wrappers such as UnivariateTrainerWrapper can
 * be serialized.
 */
package com.ibm.research.time_series.ml.analytics.model.trainer;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;

import java.io.Serializable;

public interface PreprocessingTransformTrainer<T> extends Serializable {

	public PointwiseTransform<Observation<Double>, Observation<Double>> train(T timeSeriesKey, long periodicity,
			BoundMultiTimeSeries<T, Double> data);

}
