/*
 * Trains a flat-data filter on the same series and inverts its outcome, returning null where that
 * filter passes data through and a pass-through transform otherwise.
 */
package com.ibm.research.time_series.ml.analytics.transform.filter;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.transform.PassThroughTransform;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.TransformTrainer;

/**
 * Only apply the "not flat filter" if the flat filter had no effect.
 */
public final class NotFlatDataFilter extends TransformTrainer<Observation<Double>, Observation<Double>> {
	@Override
	public final PointwiseTransform<Observation<Double>, Observation<Double>> train(Iterable<Observation<Double>> sourceTimeSeries) {
		// Rejected here so a null series fails before any training is done.
		if (sourceTimeSeries == null)
			throw new NullPointerException("The data cannot be null");

		FlatDataFilter flatFilter = new FlatDataFilter();

		// The trained transform's type is the only result used; it is never applied to the data.
		PointwiseTransform<Observation<Double>, Observation<Double>> flatTransform = flatFilter.train(sourceTimeSeries);

		// A pass-through result means the flat filter chose not to filter, so null is returned
		// instead.
		if (flatTransform instanceof PassThroughTransform<?>)
			// metric was flat before, don't filter
			return null;
		else
			return new PassThroughTransform<>();
	}
}
