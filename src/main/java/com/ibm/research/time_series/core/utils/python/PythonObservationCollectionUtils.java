/*
 * Pairs a buffer of time ticks with a value store and reads them back as observations, taking the
 * tick at index i together with getValue(i). Subclasses only define how getValue turns an index
 * into a value. Iteration, streams, arrays and text rendering all go through iterator() or
 * descendingIterator(), which cover the indices from the tick buffer's position up to its limit.
 */
package com.ibm.research.time_series.core.utils.python;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.TRS;

import java.lang.reflect.Array;
import java.nio.LongBuffer;
import java.util.Collection;
import java.util.Iterator;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public abstract class PythonObservationCollectionUtils<T, V> {
    protected T valueBuffer;
    protected LongBuffer longBuffer;

    public PythonObservationCollectionUtils(LongBuffer longBuffer, T valueBuffer) {
        this.longBuffer = longBuffer;
        this.valueBuffer = valueBuffer;
    }

    public void forEach(Consumer<Observation<V>> consumer) {
        stream().forEach(consumer);
    }

    public Collection<Observation<V>> toCollection() {
        return toList();
    }

    public Collection<Observation<V>> toList() {
        return stream().collect(Collectors.toList());
    }

    public Spliterator<Observation<V>> getSpliterator() {
        return stream().spliterator();
    }

    public Stream<Observation<V>> stream() {
        // iterator() is called while the stream is built, which fixes the position and limit at
        // that moment.
        return StreamSupport.stream(((Iterable<Observation<V>>) () -> iterator()).spliterator(), false);
    }

    public Stream<Observation<V>> parallelStream() {
        return StreamSupport.stream(((Iterable<Observation<V>>) () -> iterator()).spliterator(), true);
    }

    public Iterator<Observation<V>> descendingIterator() {
        // Captured once; unlike the ascending iterator, hasNext rereads the position on every
        // call.
        final int limit = longBuffer.limit();
        return new Iterator<Observation<V>>() {
            private PythonObservationCollectionUtils<T, V> utils =  PythonObservationCollectionUtils.this;
            private int cursor = limit - 1;
            private int end = limit;

            @Override
            public final boolean hasNext() {
                return cursor >= utils.longBuffer.position();
            }

            @Override
            public final Observation<V> next() {
                // Decrements first and then reads cursor + 1; with limit 3 and position 0, the
                // calls return indices 2, 1, 0.
                cursor--;
                return new Observation<>(utils.longBuffer.get(cursor + 1), utils.getValue(cursor + 1));
            }
        };
    }

    public Iterator<Observation<V>> iterator() {
        final int limit = longBuffer.limit();
        return new Iterator<Observation<V>>() {
            private PythonObservationCollectionUtils<T, V> utils =  PythonObservationCollectionUtils.this;
            private int cursor = utils.longBuffer.position();
            private int end = limit;

            @Override
            public final boolean hasNext() {
                return cursor < end;
            }

            @Override
            public final Observation<V> next() {
                // next doesn't check hasNext; one call past the limit makes LongBuffer.get throw
                // IndexOutOfBoundsException.
                cursor++;
                return new Observation<>(utils.longBuffer.get(cursor - 1), utils.getValue(cursor - 1));
            }
        };
    }

    public Observation<V> getObservation(int index) {
        return new Observation<>(longBuffer.get(index), getValue(index));
    }

    /**
     * Vector subclasses receive a start index that their own iterators have already scaled.
     */
    protected abstract V getValue(int index);

    public Object[] toArray() {
        return stream().toArray();
    }

    public <T2> Observation<T2>[] toArray(Observation<T2>[] a) {
        // The generator gets the element count and reuses a when it is large enough; otherwise it
        // creates an array of a's component type by reflection, so an empty a with 4 elements
        // yields a new array of length 4.
        return stream().toArray(value -> value <= a.length ? a
                : (Observation<T2>[]) Array.newInstance(a.getClass().getComponentType(), value));
    }

    public String toString(TRS trs) {
        return this.stream().map(observation -> {
            String val = observation.getValue() != null ? observation.getValue().toString() : "null";
            // Without a TRS the raw long tick is printed; two observations render as
            // [(t1,v1),(t2,v2)], and an empty collection as [].
            String tick = trs != null ? observation.getTimestamp(trs).toString() : String.valueOf(observation.getTimeTick());
            return new StringBuilder("(").append(tick).append(",").append(val).append(")").toString();
        }).collect(Collectors.joining(",", "[", "]"));
    }
}
