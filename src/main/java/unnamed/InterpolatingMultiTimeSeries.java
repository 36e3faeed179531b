/*
 * Replaces missing values in each key's stream with values from the interpolator, which receives
 * up to its history size of earlier and its future size of later non-null observations. getResult
 * walks forward from the key's lastTicks position, copies present observations and fills missing
 * ones. It records in resumeTicks how far back the history of the last processed tick reaches, and
 * flush passes resumeTicks upstream so older observations can be dropped. A missing value without
 * enough later observations pauses the walk until a later call.
 */
package unnamed;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.functions.Interpolator;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.streaming.timeseries.StreamMultiTimeSeries;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

public final class InterpolatingMultiTimeSeries<K, T> extends DerivedMultiTimeSeries<K, T, T> {

	private Interpolator<T> interpolator;
	private T missingValue; // value that marks an observation as missing
	/**
	 * Per key, the tick where the next call resumes scanning, inclusive.
	 */
	private Map<K, Long> lastTicks;
	private Map<K, Long> resumeTicks;

	public InterpolatingMultiTimeSeries(final StreamMultiTimeSeries<K, T> upstream, final Interpolator<T> interpolator, T missingValue, final TRS trs) {
		super(upstream, trs);
		this.interpolator = interpolator;
		this.missingValue = missingValue;
		this.lastTicks = new HashMap<>();
		this.resumeTicks = new HashMap<>();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final Optional<ObservationCollection<T>> getResult(final K key, final ObservationCollection<T> input) {
		if (input.isEmpty()) {
			return Optional.empty();
		}
		
		// start at the first observation seen for this key
		this.lastTicks.putIfAbsent(key, input.first().getTimeTick());
		
		final TSBuilder outputBuilder = Observations.newBuilder();
		T result;
		try {
			for (final Observation<T> o : input.tailSet(this.lastTicks.get(key), true)) {
				this.lastTicks.put(key, o.getTimeTick());
				
				// A value counts as missing when it is the same object as missingValue (compared
				// with !=, not equals), or when both are Doubles and the value is NaN.
				if (o.getValue() != this.missingValue && !(this.missingValue instanceof Double && o.getValue() instanceof Double && Double.isNaN((Double) o.getValue()))) {
					outputBuilder.add(o);
				}
				else {
					final ObservationCollection<T> tail = input.tailSet(this.lastTicks.get(key), false);
					// Too few later observations to interpolate: the walk stops here with
					// lastTicks on this tick, so the next call retries it.
					if (tail.size() < this.interpolator.getFutureSize()) {
						break;
					}
					
					result = this.interpolator.interpolate(this.getHistory(this.lastTicks.get(key), input), this.<T>getFuture(this.lastTicks.get(key), input), this.lastTicks.get(key));
					
					outputBuilder.add(this.lastTicks.get(key), result);
				}
				
				final ObservationCollection<T> history = this.getHistory(this.lastTicks.get(key), input);
				// Keeps the history window: with history size 2 and ticks 1 to 5, processing tick
				// 4 uses ticks 3 and 2, so resumeTicks becomes 1.
				this.resumeTicks.put(key, history.isEmpty() ? this.lastTicks.get(key) - 1 : history.first().getTimeTick() - 1);						
				// This tick is done, so the next call resumes after it.
				this.lastTicks.put(key, o.getTimeTick() + 1);
			}					
		} catch (final TSRuntimeException e) { }							
		
		final BoundTimeSeries<T> outputBoundTS = outputBuilder.result();
		
		if (outputBoundTS.isEmpty()) {
			return Optional.empty();
		}
		
		return Optional.of(outputBoundTS);
	}

	@Override
	protected final void flush() {
		// hand the resume ticks to the upstream series
		this.upstream.removeObservationsUpTo(this.resumeTicks);
	}
	
	private final BoundTimeSeries<T> getHistory(final long clock, final ObservationCollection<T> dataSet) {
		if (dataSet.isEmpty() || clock < dataSet.first().getTimeTick()) {
			return new BoundTimeSeries<>(Observations.empty());
		} 
		
		final TSBuilder builder = Observations.newBuilder();
		
		// A clock past the last tick is clamped to it and that tick is included; otherwise the
		// clock's own tick is excluded.
		long start = (clock > dataSet.last().getTimeTick() ? dataSet.last().getTimeTick() : clock);
		
		final Iterator<Observation<T>> iter = dataSet.headSet(start, start != clock).descendingIterator();
		
		// Walks backwards, so the nearest earlier observations are taken; only null values are
		// skipped, so values equal to missingValue can still appear.
		while (builder.size() != this.interpolator.getHistorySize() && iter.hasNext()) {
			final Observation<T> o = iter.next();
			if (o.getValue() != null) {
				builder.add(o);
			}
		}
		
		return builder.result();
	}
	
	private final BoundTimeSeries<T> getFuture(final long clock, final ObservationCollection<T> dataSet) {
		if (dataSet.isEmpty() || clock > dataSet.last().getTimeTick()) {
			return new BoundTimeSeries<>(Observations.empty());
		} 
		
		final TSBuilder builder = Observations.newBuilder();
		
		// Mirrors getHistory: a clock before the first tick is clamped to it inclusively;
		// otherwise the clock's own tick is excluded.
		long start = (clock < dataSet.first().getTimeTick() ? dataSet.first().getTimeTick() : clock);
		
		final Iterator<Observation<T>> iter = dataSet.tailSet(start, start != clock).iterator();
		
		while (builder.size() != this.interpolator.getFutureSize() && iter.hasNext()) {
			final Observation<T> o = iter.next();
			if (o.getValue() != null) {
				builder.add(o);
			}
		}
		
		return builder.result();
	}

}
