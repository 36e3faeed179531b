/*
 * Cuts each key's stream into back-to-back time windows of one fixed length, the clock rate, which
 * is chosen once from the allowed rates and shared by all keys. For each key, getResult emits
 * every whole window from the key's range start up to the latest tick and then moves that start
 * forward. flush then trims the upstream observations that come before it. If no allowed rate
 * fits, nothing more is emitted for any key.
 */
package unnamed;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.streaming.timeseries.StreamMultiTimeSeries;
import com.ibm.research.time_series.transforms.reducers.math.MathReducers;
import com.ibm.research.time_series.transforms.transformers.math.MathTransformers;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ClockRateSegmentSeries<K, T> extends DerivedMultiTimeSeries<K, T, Segment<T>> {
	
	private static final Logger logger = LogManager.getLogger(ClockRateSegmentSeries.class);
	
	private int minSize;
	private Set<Long> clockRates;
	private boolean clockUnavailable;
	private double factor;
	
	private Long clockRate;
	
	private Map<K, Long> rangeStarts;
	/**
	 * First range start per key; its remainder modulo the clock rate aligns all of that key's
	 * later windows.
	 */
	private Map<K, Long> initialStarts;
	
	public ClockRateSegmentSeries(final StreamMultiTimeSeries<K, T> upstream, final TRS trs, final int minSize, final Set<Long> clockRates, final double factor) {
		super(upstream, trs);
		this.minSize = minSize;
		this.clockRates = clockRates;
		this.clockUnavailable = false;
		this.factor = factor;
		this.clockRate = null;
		this.rangeStarts = new HashMap<>();
		this.initialStarts = new HashMap<>();
	}

	@Override
	protected Optional<ObservationCollection<Segment<T>>> getResult(final K key,
			final ObservationCollection<T> input) {
		if (this.clockUnavailable) {
			return Optional.empty();
		}
		else if (this.clockRate == null && input.size() >= this.minSize) {
			// Mean gap between successive ticks: ticks 0, 4 and 9 give gaps 4 and 5, so the mean
			// is 4.5.
			final double averageDiff = input.toTimeSeries().mapObservation(o -> new Observation<>(o.getTimeTick(), (double) o.getTimeTick())).transform(MathTransformers.difference()).<Double>reduce(MathReducers.average());
			final long averageDiffDown = (long) (averageDiff * this.factor);
			final TreeSet<Long> rates = new TreeSet<>(this.clockRates);
			// Smallest allowed rate at or above the scaled gap: 4.5 with factor 2 truncates to 9,
			// and rates {5, 10, 20} give 10; a scaled gap above 20 gives null.
			final Long round = rates.ceiling(averageDiffDown);
			if (round == null) {
				logger.warn("unable to get clock rate for " + key + " as the average inter-arrival-time * factor is greater than the highest clock rate");
				this.clockUnavailable = true;
			}
			else {
				this.clockRate = round;
			}
		}				
		
		if (this.clockRate != null) {
			if (!this.rangeStarts.containsKey(key)) {
				this.rangeStarts.put(key, input.first().getTimeTick());
				this.initialStarts.put(key, this.rangeStarts.get(key));
			}
			
			if (input.last().getTimeTick() >= this.rangeStarts.get(key) + this.clockRate - 1) {
				long rangeEnd;
				// Snaps the last tick to the alignment grid: initial start 3, rate 10 and last
				// tick 27 give 3 + 20 = 23. The check below steps back one rate when rangeEnd - 1
				// exceeds the last tick, so last tick 21 gives 13.
				rangeEnd = ((this.initialStarts.get(key) % this.clockRate) + (((input.last().getTimeTick()) / this.clockRate)) * this.clockRate);
				if ((rangeEnd - this.clockRate) + this.clockRate - 1 > input.last().getTimeTick()) {
					rangeEnd -= this.clockRate;
				}	
				
				logger.info("range => start: " + this.rangeStarts.get(key) + ", end: " + rangeEnd);
				
				final ObservationCollection<Segment<T>> result = input.toTimeSeries().segmentByTime(this.clockRate, this.clockRate).materialize(this.rangeStarts.get(key), rangeEnd);
				// The next range begins at rangeEnd, the start of the first window not yet emitted.
				this.rangeStarts.replace(key, ((rangeEnd - this.clockRate) + this.clockRate));
				// When the final segment already covers the window at the new start, that window
				// was emitted too, so the start skips past it.
				if (result.last().getValue().end == this.rangeStarts.get(key) + this.clockRate - 1) {
					this.rangeStarts.replace(key, this.rangeStarts.get(key) + this.clockRate);
				}
				return Optional.of(result);
			}
			else {
				return Optional.empty();
			}
		}
		else {
			return Optional.empty();
		}
	}

	@Override
	protected void flush() {
		// Trims each key up to one tick before its range start; keys without a start are left
		// untouched.
		this.upstream.removeObservationsUpTo(this.rangeStarts.entrySet().stream().map(e -> new AbstractMap.SimpleEntry<K, Long>(e.getKey(), this.rangeStarts.get(e.getKey()) - 1L)).collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue())));
	}

}
