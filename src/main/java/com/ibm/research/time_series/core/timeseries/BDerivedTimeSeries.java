/*
 * Builds a series whose values come from a binary transform of two input series. Evaluation over a
 * range is handed to the transform, while bounds mining, boundedness, caching and uncaching are
 * forwarded to the left and right series the transform holds. No observations are kept here, so
 * caching this series caches its inputs.
 */
package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.transform.BinaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.TRS;

import java.util.List;

/**
 * Series derived from two series by a binary transform; the hooks act on both inputs.
 */
class BDerivedTimeSeries<L, R, O> extends DerivedTimeSeries<O> {
	private static final long serialVersionUID = 6105392733014627434L;

	protected BinaryTransform<L, R, O> transform;

	BDerivedTimeSeries(BinaryTransform<L, R, O> transform) {
		this.transform = transform;
	}

	@Override
	protected void mineForBounds(List<Pair<Pair<Long, Long>, TRS>> bounds) {
		// Both inputs add to the same list, left first, so the caller sees the bounds of each
		// side.
		transform.getTimeSeriesLeft().mineForBounds(bounds);
		transform.getTimeSeriesRight().mineForBounds(bounds);
	}

	@Override
	public boolean isBound() {
		// One unbound input makes the result unbound.
		return transform.getTimeSeriesLeft().isBound() && transform.getTimeSeriesRight().isBound();
	}

	@Override
	public TimeSeries<O> cache() {
		transform.getTimeSeriesLeft().cache();
		transform.getTimeSeriesRight().cache();
		// Returns this, not an input, so calls keep chaining on the derived series.
		return this;
	}

	@Override
	public TimeSeries<O> cache(int maxCacheSize) {
		transform.getTimeSeriesLeft().cache(maxCacheSize);
		transform.getTimeSeriesRight().cache(maxCacheSize);
		return this;
	}

	@Override
	public TimeSeries<O> uncache() {
		transform.getTimeSeriesLeft().uncache();
		transform.getTimeSeriesRight().uncache();
		return this;
	}

	@Override
	protected ObservationCollection<O> performEvaluation(long start, long end, boolean snap) {
		return transform.evaluate(start, end, snap);
	}
}
