/*
 * Joins several per-key value readers that share one time tick buffer into observations. Each
 * observation's value is a map from every key to that key's value at the same index. The iterators
 * and streams walk the tick buffer from its position to its limit, and for each index getValue
 * asks every reader for its entry, so every reader's store must cover that index range. Streams,
 * lists and arrays are all built from iterator().
 */
package com.ibm.research.time_series.core.utils.python;

import com.ibm.research.time_series.core.observation.Observation;

import java.nio.LongBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class MapPythonObservationCollectionUtils {
    /**
     * Supplies the ticks and, through its position and limit, the index range of every traversal.
     */
    final LongBuffer timeTickBuffer;
    /**
     * Stored as given; getValue iterates its entries once per observation.
     */
    private final Map<Object, PythonObservationCollectionUtils<?, ?>> valueUtils;

    public MapPythonObservationCollectionUtils(LongBuffer timeTickBuffer, Map<Object, PythonObservationCollectionUtils<?, ?>> valueUtils) {
        this.timeTickBuffer = timeTickBuffer;
        this.valueUtils = valueUtils;
    }

    public PythonObservationCollectionUtils<?, ?> getValueUtil(Object key) {
        // Returns null when the map holds no reader for key.
        return valueUtils.get(key);
    }

    public void forEach(Consumer<Observation<Map<Object, Object>>> consumer) {
        stream().forEach(consumer);
    }

    public Collection<Observation<Map<Object, Object>>> toCollection() {
        return toList();
    }

    public Collection<Observation<Map<Object, Object>>> toList() {
        return stream().collect(Collectors.toList());
    }

    public Spliterator<Observation<Map<Object, Object>>> getSpliterator() {
        return stream().spliterator();
    }

    public Stream<Observation<Map<Object, Object>>> stream() {
        // iterator() runs while the stream is being built, so the buffer's position and limit at
        // that moment bound the stream.
        return StreamSupport.stream(((Iterable<Observation<Map<Object, Object>>>) () -> iterator()).spliterator(), false);
    }

    public Stream<Observation<Map<Object, Object>>> parallelStream() {
        return StreamSupport.stream(((Iterable<Observation<Map<Object, Object>>>) () -> iterator()).spliterator(), true);
    }

    public Iterator<Observation<Map<Object, Object>>> descendingIterator() {
        // The limit is fixed here, while hasNext rereads the position on each call; with position
        // 2 and limit 5, the ticks come back in the order 4, 3, 2.
        final int limit = timeTickBuffer.limit();
        return new Iterator<Observation<Map<Object, Object>>>() {
            private MapPythonObservationCollectionUtils utils =  MapPythonObservationCollectionUtils.this;
            private int cursor = limit - 1;
            private int end = limit;

            @Override
            public final boolean hasNext() {
                return cursor >= utils.timeTickBuffer.position();
            }

            @Override
            public final Observation<Map<Object, Object>> next() {
                // The cursor moves first, so cursor + 1 is the index being returned.
                cursor--;
                return new Observation<>(utils.timeTickBuffer.get(cursor + 1), utils.getValue(cursor + 1));
            }
        };
    }

    public Iterator<Observation<Map<Object, Object>>> iterator() {
        final int limit = timeTickBuffer.limit();
        return new Iterator<Observation<Map<Object, Object>>>() {
            private MapPythonObservationCollectionUtils utils =  MapPythonObservationCollectionUtils.this;
            private int cursor = utils.timeTickBuffer.position();
            private int end = limit;

            @Override
            public final boolean hasNext() {
                return cursor < end;
            }

            @Override
            public final Observation<Map<Object, Object>> next() {
                cursor++;
                return new Observation<>(utils.timeTickBuffer.get(cursor - 1), utils.getValue(cursor - 1));
            }
        };
    }

    public Map<Object, Object> getValue(int index) {
        // An empty reader map yields an empty value map for every tick; a HashMap gives no key
        // order.
        Map<Object, Object> item = new HashMap<>(valueUtils.size());
        for (Map.Entry<Object, PythonObservationCollectionUtils<?, ?>> valueUtilEntry : valueUtils.entrySet()) {
            item.put(valueUtilEntry.getKey(), valueUtilEntry.getValue().getValue(index));
        }
        return item;
    }

    public Observation<Map<Object, Object>> getObservation(int index) {
        return new Observation<>(timeTickBuffer.get(index), getValue(index));
    }

    public Object[] toArray() {
        return stream().toArray();
    }

    public <T2> Observation<T2>[] toArray(Observation<T2>[] a) {
        return toList().toArray(a);
    }
}
