/*
 * Serves the elements of a List as observation values, element i for observation i, and records a
 * position and limit that default to 0 and list.size().
 */
package com.ibm.research.time_series.core.utils.python;

import java.nio.LongBuffer;
import java.util.List;

public class GenericPythonObservationCollectionUtils<T> extends PythonObservationCollectionUtils<List<T>, T> {
    /**
     * Only reported through the getters; the iterators take their bounds from the time tick buffer
     * instead.
     */
    private final int position;
    private final int limit;

    public GenericPythonObservationCollectionUtils(LongBuffer buffer, List<T> list) {
        this(buffer, list, 0, list.size());
    }

    public GenericPythonObservationCollectionUtils(LongBuffer buffer, List<T> list, int position, int limit) {
        super(buffer, list);
        this.position = position;
        this.limit = limit;
    }


    @Override
    protected T getValue(int index) {
        return valueBuffer.get(index);
    }

    public int getPosition() {
        return position;
    }

    public int getLimit() {
        return limit;
    }
}
