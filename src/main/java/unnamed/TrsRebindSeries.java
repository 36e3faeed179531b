/*
 * Re-expresses each key's observations under the output TRS. Input is read under the upstream's
 * TRS and rebound with withTRS, and a key whose rebound series is empty yields no result. flush
 * drops from upstream every observation up to the latest tick of each non-empty key.
 */
package unnamed;

import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.streaming.timeseries.StreamMultiTimeSeries;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

// TRS rebind
public final class TrsRebindSeries<K, T> extends DerivedMultiTimeSeries<K, T, T> {
	public TrsRebindSeries(StreamMultiTimeSeries<K, T> upstream, TRS outputDomain) {
		super(upstream, outputDomain);
	}

	@Override
	protected final Optional<ObservationCollection<T>> getResult(K key, ObservationCollection<T> input) {
		BoundTimeSeries<T> temp;

		// materialize so that empty results can be filtered out
		if ((temp = input.toTimeSeries(this.upstream.trs).withTRS(this.trs).materialize()).isEmpty()) {
			return Optional.empty();
		}

		return Optional.of(temp);
	}

	@Override
	protected final void flush() {
		this.upstream.removeObservationsUpTo(this.upstream.result.entrySet().stream()
				.filter(entry -> !entry.getValue().isEmpty())
				.map(entry -> new AbstractMap.SimpleEntry<>(entry.getKey(), entry.getValue().last().getTimeTick()))
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
	}
}
