/*
 * Extends the scalar reader to values stored flat, with vectorLength entries per observation. It
 * replaces both iterators so that observation i reads its vector starting at flat index i *
 * vectorLength.
 */
package com.ibm.research.time_series.core.utils.python;

import com.ibm.research.time_series.core.observation.Observation;

import java.nio.LongBuffer;
import java.util.Iterator;

public abstract class VectorPythonObservationCollectionUtils<T, V> extends PythonObservationCollectionUtils<T, V[]> {
    /**
     * Entries per observation; with a length of 3, observation 2's vector starts at flat index 6.
     */
    protected final int vectorLength;

    public VectorPythonObservationCollectionUtils(LongBuffer buffer, T valueBuffer, int vectorLength) {
        super(buffer, valueBuffer);
        this.vectorLength = vectorLength;
    }

    public int getVectorLength() {
        return vectorLength;
    }

    @Override
    public Iterator<Observation<V[]>> iterator() {
        // As in the parent, the tick buffer's position and limit bound the walk, and the value
        // store must hold limit * vectorLength entries.
        final int limit = longBuffer.limit();
        return new Iterator<Observation<V[]>>() {
            private VectorPythonObservationCollectionUtils<T, V> utils =  VectorPythonObservationCollectionUtils.this;
            private int cursor = utils.longBuffer.position();
            private int end = limit;

            @Override
            public final boolean hasNext() {
                return cursor < end;
            }

            @Override
            public final Observation<V[]> next() {
                cursor++;
                // values are stored flat, vectorLength entries per observation
                return new Observation<>(utils.longBuffer.get(cursor - 1), utils.getValue((cursor - 1)*utils.vectorLength));
            }
        };
    }

    @Override
    public Iterator<Observation<V[]>> descendingIterator() {
        final int limit = longBuffer.limit();
        return new Iterator<Observation<V[]>>() {
            private VectorPythonObservationCollectionUtils<T, V> utils =  VectorPythonObservationCollectionUtils.this;
            // Starts at limit - 1 and stops once the cursor drops below the tick buffer's current
            // position.
            private int cursor = limit - 1;
            private int end = limit;

            @Override
            public final boolean hasNext() {
                return cursor >= utils.longBuffer.position();
            }

            @Override
            public final Observation<V[]> next() {
                // Decrements first, so cursor + 1 is the tick index and, multiplied by
                // vectorLength, the start of the vector.
                cursor--;
                return new Observation<>(utils.longBuffer.get(cursor + 1), utils.getValue((cursor + 1)*utils.vectorLength));
            }
        };
    }
}
