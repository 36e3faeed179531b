/*
 * Emits a segment for each observation whose value passes the filter, spanning from before ticks
 * ahead of it to after ticks past it. getResult scans each key's observations after its last
 * emitted match and records matches in lastMatches, so later calls skip them. It also sets
 * nextStarts, which flush hands to the upstream series so it can drop observations that no later
 * window needs.
 */
package unnamed;

import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.streaming.timeseries.StreamMultiTimeSeries;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public final class FilterSegmentSeries<K, T> extends DerivedMultiTimeSeries<K, T, Segment<T>> {
	
	private FilterFunction<T> filter;

	private long before;
	private long after;
	
	private Map<K, Long> nextStarts;
	private Map<K, Long> lastMatches;
	
	public FilterSegmentSeries(final StreamMultiTimeSeries<K, T> upstream, final FilterFunction<T> filter,
			final long before, final long after, final TRS trs) {
		super(upstream, trs);
		this.filter = filter;
		this.before = before;
		this.after = after;
		this.nextStarts = new HashMap<>();
		this.lastMatches = new HashMap<>();
	}

	@Override
	protected final Optional<ObservationCollection<Segment<T>>> getResult(final K key, final ObservationCollection<T> input) {
		final TimeSeries inputAsTS = input.toTimeSeries();
		final TSBuilder outputBuilder = Observations.newBuilder();
		
		// Reset on each call; -1 marks that no incomplete window stopped the scan.
		this.nextStarts.put(key, -1L);
		
		// only iterate over observations which follow the latest known match
		final ObservationCollection<T> iterableCollection = !this.lastMatches.containsKey(key) ? input : input.tailSet(this.lastMatches.get(key), false);
		
		for (final Observation<T> observation : iterableCollection) {
			if (this.filter.evaluate(observation.getValue())) {
				final BoundTimeSeries window = inputAsTS.materialize(observation.getTimeTick() - this.before, observation.getTimeTick() + this.after);
				// A match whose window reaches past the newest tick is held back for a later call.
				// With before 2, after 3, a match at 10 and newest tick 12, nextStart becomes 7,
				// one below the window start 8, and scanning stops.
				if (input.last().getTimeTick() < observation.getTimeTick() + this.after) {	// the window after this match is not complete yet
					this.nextStarts.replace(key, (observation.getTimeTick() - this.before) - 1);
					break;
				}				
				
				if (this.lastMatches.containsKey(key)) {
					this.lastMatches.replace(key, observation.getTimeTick());
				} else {
					this.lastMatches.put(key, observation.getTimeTick());
				}
				outputBuilder.add(new Observation<>(observation.getTimeTick(), Segment.<T>fromSeries(observation.getTimeTick() - this.before, observation.getTimeTick() + this.after, window)));
			}
		}
		
		final BoundTimeSeries outputBoundTS = outputBuilder.result(input.getTRS());
		
		// With no segment built, nextStarts keeps -1 or the held-back value, and nothing is
		// returned for this key.
		if (outputBoundTS.isEmpty()) {
			return Optional.empty();
		}
		
		// All matches were complete, so the upstream may drop everything up to the newest tick
		// minus before; a match one tick later would start its window just above that.
		if (this.nextStarts.get(key) == -1) {
			this.nextStarts.replace(key, input.last().getTimeTick() - this.before);
		}
		
		return Optional.of(outputBoundTS);
	}

	@Override
	protected final void flush() {		
		this.upstream.removeObservationsUpTo(this.nextStarts);
	}

}
