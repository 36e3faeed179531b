/*
 * Builds a series from an n-ary transform over a root series and a tail list of series. Evaluation
 * over a range goes to the transform, and bounds mining, boundedness, caching and uncaching are
 * forwarded to the root and then to each tail series. No observations are kept here, so cache
 * state lives on the inputs.
 */
package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.transform.NaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.TRS;

import java.util.List;

/**
 * Series derived from a root series and a list of others by an n-ary transform; the hooks act on
 * every input.
 */
class NDerivedTimeSeries<I, O> extends DerivedTimeSeries<O> {
	private static final long serialVersionUID = -3400360939622441404L;

	protected NaryTransform<I, O> transform;

	NDerivedTimeSeries(NaryTransform<I, O> transform) {
		this.transform = transform;
	}

	@Override
	protected void mineForBounds(List<Pair<Pair<Long, Long>, TRS>> bounds) {
		transform.getTimeSeriesRoot().mineForBounds(bounds);
		// Root bounds go first, then each tail series in list order, all into the one shared list.
		transform.getTimeSeriesTail().forEach(ts -> ts.mineForBounds(bounds));
	}

	@Override
	public boolean isBound() {
		// With an empty tail only the root decides, since allMatch on an empty stream is true.
		return transform.getTimeSeriesRoot().isBound() && transform.getTimeSeriesTail().stream().allMatch(TimeSeries::isBound);
	}

	@Override
	public TimeSeries<O> cache() {
		transform.getTimeSeriesRoot().cache();
		transform.getTimeSeriesTail().forEach(TimeSeries::cache);
		return this;
	}

	@Override
	public TimeSeries<O> cache(int maxCacheSize) {
		transform.getTimeSeriesRoot().cache(maxCacheSize);
		transform.getTimeSeriesTail().forEach(ts -> ts.cache(maxCacheSize));
		return this;
	}

	@Override
	public TimeSeries<O> uncache() {
		transform.getTimeSeriesRoot().uncache();
		transform.getTimeSeriesTail().forEach(TimeSeries::uncache);
		return this;
	}

	@Override
	protected ObservationCollection<O> performEvaluation(long start, long end, boolean snap) {
		// Range and snap pass unchanged; the transform reads its own inputs.
		return transform.evaluate(start, end, snap);
	}
}
