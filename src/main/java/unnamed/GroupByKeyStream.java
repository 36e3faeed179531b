/*
 * Turns a single stream into a keyed stream by computing a key from each observation's value and
 * filing the observation under that key. Observations go both into the inherited result, which
 * accumulates across calls, and into a per-call map that is sent read-only to the sinks. The
 * source is a keyed stream whose batch is read only under key 1. After grouping, the source is
 * asked to drop observations up to the last tick it holds for each of its keys. When the source
 * has no batch, the accumulated result is returned unchanged.
 */
package unnamed;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.streaming.timeseries.StreamMultiTimeSeries;
import com.ibm.research.time_series.streaming.timeseries.StreamTimeSeries;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public final class GroupByKeyStream<K, T> extends StreamMultiTimeSeries<K, T> {

    // attributes
    private StreamMultiTimeSeries<Integer, T> source;
    /**
     * Maps each value to its group key; it is called once per observation, and equal keys share
     * one collection.
     */
    private UnaryMapFunction<T, K> keyFunction;

    public GroupByKeyStream(StreamTimeSeries<T> inputStream, UnaryMapFunction<T, K> function, TRS trs) {
        super(trs);
        // The wrapped stream is taken from the input's stream field, and its batch is read only
        // under key 1 below.
        this.source = inputStream.stream;
        this.keyFunction = function;
    }

    @Override
    public final boolean readerIsFinished() {
        return source.readerIsFinished();
    }

    @Override
    public final boolean isFinite() {
        return source.isFinite();
    }

    @Override
    public final List<Optional<Map<K, ObservationCollection<T>>>> peekAndCompute() {

        // get data from source
        Optional<Map<Integer, ObservationCollection<T>>> sourceData = source.peekAndCompute().get(0);

        if (sourceData.isPresent()) {

            // get data
            ObservationCollection<T> observations = sourceData.get().get(1);
            Map<K, MutableObservationCollection<T>> added = new HashMap<>();

            // group by key
            for (Observation<T> observation : observations) {
                T value = observation.getValue();

                K key = keyFunction.evaluate(value);
                // Each observation is added unchanged, with the same tick and value, both to this
                // call's added map and to the accumulated result.
                added.computeIfAbsent(key, k -> new MutableObservationCollection<T>()).add(observation);
                if(result.containsKey(key)){
                    result.get(key).add(observation);
                }
                else{
                    MutableObservationCollection<T> listObservations = new MutableObservationCollection<T>();
                    listObservations.add(observation);
                    result.put(key, listObservations);
                }
                
            }

            // get only those keys with data
            Map<K, ObservationCollection<T>> dumpResult = result.entrySet().stream()
                    .filter(e -> !e.getValue().isEmpty())
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            
            // Empty only when no key has any observation, accumulated or new.
            if(dumpResult.isEmpty()){
                return Collections.singletonList(Optional.empty());
            }

            // dump what this call grouped to the sinks
            if (!added.isEmpty()) {
                // Sinks get a read-only view of this call's groups; the source is then trimmed to
                // the last tick of each of its non-empty keys.
                dataDumps.forEach(sink -> sink.dump(Collections.unmodifiableMap(added)));
            }

            // hand the last consumed tick of each source key back to the source
            source.removeObservationsUpTo(source.result.entrySet().stream()
                    .filter(e -> !e.getValue().isEmpty())
                    .map(e -> new AbstractMap.SimpleEntry<>(e.getKey(), e.getValue().last().getTimeTick()))
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));

            // return the new data
            return Collections.singletonList(Optional.of(dumpResult));

        } else {
            // no new data, return what was already collected

            Map<K, ObservationCollection<T>> dumpResult = result.entrySet().stream()
                    .filter(e -> !e.getValue().isEmpty())
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            
            // Same empty rule as the branch above, with no dump and no trimming of the source.
            if(dumpResult.isEmpty()){
                return Collections.singletonList(Optional.empty());
            }
            
            return Collections.singletonList(Optional.of(dumpResult));
        }
    }

}
