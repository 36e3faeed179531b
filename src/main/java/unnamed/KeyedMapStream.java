/*
 * Turns a single stream into a keyed stream. Each value is mapped to a map from key to output
 * value, and every entry becomes an observation at the source observation's tick under its key.
 * Output accumulates in the inherited result, and each call's new observations are sent read-only
 * to the sinks. The source is then asked to drop observations up to the last tick it holds per
 * key. Without a source batch, the accumulated result is returned as is.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public final class KeyedMapStream<K, T, OUT> extends StreamMultiTimeSeries<K, OUT> {

    // attributes
    private StreamMultiTimeSeries<Integer, T> source;
    /**
     * Gives, per input value, the keys it contributes to; an empty map adds nothing, and several
     * entries spread one tick over several keys.
     */
    private UnaryMapFunction<T, Map<K, OUT>> mapper;

    // constructor
    public KeyedMapStream(StreamTimeSeries<T> inputStream, UnaryMapFunction<T, Map<K, OUT>> function, TRS trs) {
        super(trs);
        // The wrapped stream is taken from the input's stream field, and its batch is read only
        // under key 1 below.
        this.source = inputStream.stream;
        this.mapper = function;
    }

    // methods
    @Override
    public final boolean readerIsFinished() {
        return source.readerIsFinished();
    }

    @Override
    public final boolean isFinite() {
        return source.isFinite();
    }

    @Override
    public final List<Optional<Map<K, ObservationCollection<OUT>>>> peekAndCompute() {

        // get data from source
        Optional<Map<Integer, ObservationCollection<T>>> sourceData = source.peekAndCompute().get(0);

        if (sourceData.isPresent()) {

            // get data
            ObservationCollection<T> observations = sourceData.get().get(1);

            // apply computations
            ObservationCollection<Map<K, OUT>> mappedObservations = observations.toTimeSeries().map(mapper).materialize();
            Map<K, MutableObservationCollection<OUT>> added = new HashMap<>();
            
            // add the transformed observations to each key
            Iterator<Observation<Map<K, OUT>>> observationsIterator = mappedObservations.iterator();
            while(observationsIterator.hasNext()){
                
                // get observation
                Observation<Map<K, OUT>> observation = observationsIterator.next();
                // All entries from one mapped value share this tick. E.g. a value mapped to {a:1,
                // b:2} at tick 7 gives (7,1) under a and (7,2) under b.
                long timeTick = observation.getTimeTick();
                
                // add each transformed value to its associated key
                Iterator<Map.Entry<K, OUT>> iter2 = observation.getValue().entrySet().iterator();
                while(iter2.hasNext()){
                    Map.Entry<K, OUT> entry = iter2.next();
                    K key = entry.getKey();
                    OUT value = entry.getValue();
                    // added and result each get their own Observation for the same tick and value.
                    added.computeIfAbsent(key, k -> new MutableObservationCollection<OUT>()).add(new Observation<OUT>(timeTick, value));
                    if(result.containsKey(key)){
                        result.get(key).add(new Observation<OUT>(timeTick, value));
                    }
                    else{
                        // create a list to store the observations for this key
                        MutableObservationCollection<OUT> newList = new MutableObservationCollection<OUT>();
                        newList.add(new Observation<OUT>(timeTick, value));
                        // add it to the result
                        result.put(key, newList);
                    }
                }
                
            }

            // get only those keys with data
            Map<K, ObservationCollection<OUT>> dumpResult = result.entrySet().stream()
                    .filter(e -> !e.getValue().isEmpty())
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            
            // Empty only when no key has any observation, accumulated or new.
            if (dumpResult.isEmpty()) {
                return Collections.singletonList(Optional.empty());
            }

            // dump what this call mapped to the sinks
            if (!added.isEmpty()) {
                // Sinks get a read-only view of this call's observations; the source is then
                // trimmed to the last tick of each of its non-empty keys.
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
            
            Map<K, ObservationCollection<OUT>> dumpResult = result.entrySet().stream()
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
