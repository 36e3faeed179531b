/*
 * Base for streaming operators that derive one keyed series from another. Each peekAndCompute
 * pulls the upstream's latest per-key collections, hands each one to the subclass's getResult, and
 * appends what comes back to the inherited per-key result map. Data dumps see only what the
 * current call added, and flush then lets the subclass trim the upstream. Whether the series is
 * finished or finite is read from the upstream.
 */
package unnamed;

import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.streaming.timeseries.StreamMultiTimeSeries;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.stream.Collectors;

public abstract class DerivedMultiTimeSeries<K, IN, OUT> extends StreamMultiTimeSeries<K, OUT> {

	protected StreamMultiTimeSeries<K, IN> upstream;
	
	public DerivedMultiTimeSeries(final StreamMultiTimeSeries<K, IN> upstream, final TRS trs) {
		super(trs);
		this.upstream = upstream;
	}
	
	@Override public boolean readerIsFinished() {
		return this.upstream.readerIsFinished();
	}
	
	@Override public boolean isFinite() {
		return this.upstream.isFinite();
	}
	
	@SuppressWarnings("unchecked")
	@Override public List<Optional<Map<K, ObservationCollection<OUT>>>> peekAndCompute() {
		// Only the first element of the upstream's result list is used; an empty Optional means
		// there is no new data.
		final Optional<Map<K, ObservationCollection<IN>>> outputOpt = this.upstream.peekAndCompute().get(0);
		if (outputOpt.isPresent()) {
			final Map<K, ObservationCollection<IN>> output = outputOpt.get();
			final Map<K, ObservationCollection<OUT>> added = new HashMap<>();
			for (final Entry<K, ObservationCollection<IN>> entry : output.entrySet()) {
				final Optional<ObservationCollection<OUT>> result = this.getResult(entry.getKey(), entry.getValue());
				if (result.isPresent()) {
					added.put(entry.getKey(), result.get());
					// Results accumulate across calls, so the returned collections hold everything
					// emitted so far, not just this call's output.
					if (this.result.containsKey(entry.getKey())) {
						this.result.get(entry.getKey()).addAll(result.get().toCollection());
					} 
					else {
						final MutableObservationCollection<OUT> collection = new MutableObservationCollection<>();
						collection.addAll(result.get().toCollection());
						this.result.put(entry.getKey(), collection);
					}
				}
			}	
			
			final Map<K, ObservationCollection<OUT>> nonEmptyResult = this.result.entrySet().stream().filter(e -> !e.getValue().isEmpty()).collect(Collectors.toMap(Entry::getKey, Entry::getValue));
			// With no non-empty collection the call returns empty at once, skipping the dumps and
			// the flush below.
			if (nonEmptyResult.isEmpty()) {
				return Collections.singletonList(Optional.empty());
			} 

			// dumping what this call added
			if (!added.isEmpty()) {
				this.dataDumps.forEach(d -> d.dump(added));
			}
			
			// flush the upstream operator
			this.flush();

			return Collections.singletonList(Optional.of(nonEmptyResult));
		} 			
		else {
			// Without new upstream data, neither getResult nor flush is called; the accumulated
			// results are returned as they stand.
			final Map<K, ObservationCollection<OUT>> nonEmptyResult = this.result.entrySet().stream().filter(e -> !e.getValue().isEmpty()).collect(Collectors.toMap(Entry::getKey, Entry::getValue));
			if (nonEmptyResult.isEmpty()) {
				return Collections.singletonList(Optional.empty());
			} 
			else {
				return Collections.singletonList(Optional.of(nonEmptyResult));
			}
		}
	}
	
	protected abstract Optional<ObservationCollection<OUT>> getResult(final K key, final ObservationCollection<IN> input);
	
	protected abstract void flush();

}
