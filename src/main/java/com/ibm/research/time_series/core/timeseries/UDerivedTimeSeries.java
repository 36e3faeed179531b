/*
 * Represents a series computed by one unary transform from an input series. Bounds, bound status
 * and caching are all forwarded to the transform's input series. Evaluation of a range is handed
 * to the transform itself, so caching a derived series actually caches its input.
 */
package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.TRS;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base class -- and generic implementation -- for time series that are derived
 * from a single time series by means of unary transforms
 */
class UDerivedTimeSeries<T> extends DerivedTimeSeries<T> {

	@SuppressWarnings("unused")
	private static final Logger LOGGER = LogManager.getLogger(UDerivedTimeSeries.class);

	protected UnaryTransform<?, T> transform;

	UDerivedTimeSeries(UnaryTransform<?, T> transform) {
		this.transform = transform;
	}

	@Override
	protected void mineForBounds(List<Pair<Pair<Long, Long>, TRS>> bounds) {
		this.transform.getTimeSeries().mineForBounds(bounds);
	}

	@Override
	public boolean isBound() {
		return transform.getTimeSeries().isBound();
	}

	@Override
	public TimeSeries<T> cache() {
		// Returns this rather than the input series, so calls keep chaining on the derived series.
		transform.getTimeSeries().cache();
		return this;
	}

	@Override
	public TimeSeries<T> cache(int maxCacheSize) {
		transform.getTimeSeries().cache(maxCacheSize);
		return this;
	}

	@Override
	public TimeSeries<T> uncache() {
		transform.getTimeSeries().uncache();
		return this;
	}

	@Override
	protected ObservationCollection<T> performEvaluation(long start, long end, boolean snap) {
		// start, end and snap are passed to the transform unchanged.
		return transform.evaluate(start, end, snap);
	}

}
