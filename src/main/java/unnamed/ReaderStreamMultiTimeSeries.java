/*
 * Adapts a multi-key reader into a stream. Each peekAndCompute call reads one batch, merges each
 * key's new observations into the accumulated result and passes only the newly added ones to the
 * sinks. It then returns everything accumulated that lies below each key's latest tick minus a
 * configurable offset. lastTimeByKey holds the highest tick seen per key and sets both the
 * late-data cutoff and the emit bound, so every key in result needs an entry there.
 */
package unnamed;

import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.streaming.io.StreamMultiTimeSeriesReader;
import com.ibm.research.time_series.streaming.timeseries.StreamMultiTimeSeries;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public final class ReaderStreamMultiTimeSeries<K, T> extends StreamMultiTimeSeries<K, T> {
    private StreamMultiTimeSeriesReader<?, K, T> reader;
    /**
     * Each AtomicLong serves as a mutable per-key holder, updated in place.
     */
    private Map<K, AtomicLong> lastTimeByKey;
    private long offset;

    public ReaderStreamMultiTimeSeries(StreamMultiTimeSeriesReader<?, K, T> reader, TRS trs) {
        super(trs);
        this.reader = reader;
        this.lastTimeByKey = new HashMap<>();

        // The offset comes from the offset system property and defaults to 0. A value that is not
        // a long makes Long.parseLong throw during construction.
        offset = System.getProperty("offset") != null ? Long.parseLong(System.getProperty("offset")) : 0L;
    }

    @Override
    public final boolean readerIsFinished() {
        return reader.isFinished();
    }

    @Override
    public final boolean isFinite() {
        return reader.isFinite();
    }

    @Override
    public final List<Optional<Map<K, ObservationCollection<T>>>> peekAndCompute() {
        Map<K, ObservationCollection<T>> current;
        // A null or empty read adds nothing, and what result still holds is answered below.
        if ((current = reader.read()) == null) {
            current = Collections.emptyMap();
        }
        Map<K, ObservationCollection<T>> added = new HashMap<>();

        for (Map.Entry<K, ObservationCollection<T>> entry : current.entrySet()) {
            ObservationCollection<T> rawObservations;
            if (!(rawObservations = entry.getValue()).isEmpty()) {
                if (this.result.containsKey(entry.getKey())) {
                    AtomicLong al = this.lastTimeByKey.get(entry.getKey());

                    // For a known key, a batch is checked against the last tick seen minus offset.
                    // With last 100 and offset 10, a batch starting at 95 is kept whole, one
                    // spanning 80 to 95 keeps only 90 onward, and one ending at 85 is dropped.
                    if (rawObservations.first().getTimeTick() >= al.get() - this.offset) {
                        this.result.get(entry.getKey()).addAll(rawObservations.toCollection());
                        added.put(entry.getKey(), rawObservations);
                    } else if (rawObservations.last().getTimeTick() >= al.get() - this.offset) {
                        ObservationCollection<T> kept = rawObservations.tailSet(al.get() - this.offset, true);
                        this.result.get(entry.getKey()).addAll(kept.toCollection());
                        added.put(entry.getKey(), kept);
                    }

                    // keep track of the latest time tick seen for this key
                    if (rawObservations.last().getTimeTick() > al.get()) {
                        al.set(rawObservations.last().getTimeTick());
                    }
                } else {
                    // A key seen for the first time is taken whole with no late check, and its
                    // last tick seeds lastTimeByKey.
                    this.lastTimeByKey.put(entry.getKey(), new AtomicLong(rawObservations.last().getTimeTick()));
                    MutableObservationCollection<T> newCollection;
                    (newCollection = new MutableObservationCollection<>()).addAll(rawObservations.toCollection());
                    this.result.put(entry.getKey(), newCollection);
                    added.put(entry.getKey(), rawObservations);
                }
            }
        }

        // Sinks receive only the observations this call added.
        if (!added.isEmpty()) {
            dataDumps.forEach(sink -> sink.dump(added));
        }

        // Only observations up to the latest time tick minus the offset are emitted.
        Map<K, ObservationCollection<T>> total;
        // The upper bound is exclusive, so with last 100 and offset 10 ticks up to 89 are emitted.
        // Keys with no tick below that bound are left out. With offset 0 the full
        // collection is emitted.
        if ((total = this.result.entrySet().stream()
                .filter(entry -> !entry.getValue().isEmpty() && (this.offset == 0L
                        ? entry.getValue().first().getTimeTick() <= this.lastTimeByKey.get(entry.getKey()).get()
                        : entry.getValue().first().getTimeTick() < this.lastTimeByKey.get(entry.getKey()).get() - this.offset))
                .map(entry -> this.offset == 0L ? entry : new AbstractMap.SimpleEntry<K, ObservationCollection<T>>(entry.getKey(),
                        entry.getValue().subSet(entry.getValue().first().getTimeTick(), true, this.lastTimeByKey.get(entry.getKey()).get() - this.offset, false)))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue))).isEmpty()) {
            // The emitted map is rebuilt from all of result, not just this call's additions, so an
            // observation keeps appearing in later outputs until it is removed from result. With
            // nothing to emit, the list holds a single empty Optional.
            return Collections.singletonList(Optional.empty());
        }

        return Collections.singletonList(Optional.of(total));
    }
}
