/*
 * Serves a flat List<Object> as Object vectors of vectorLength elements per time tick, and records
 * a position and limit that default to 0 and list.size().
 */
package com.ibm.research.time_series.core.utils.python;

import java.nio.LongBuffer;
import java.util.List;

public class GenericVectorPythonObservationCollectionUtils extends VectorPythonObservationCollectionUtils<List<Object>, Object> {
    /**
     * Held only for getPosition and getLimit; iteration bounds come from the time tick buffer.
     */
    private final int position;
    private final int limit;

    public GenericVectorPythonObservationCollectionUtils(LongBuffer buffer, List<Object> list, int vectorLength) {
        this(buffer, list, vectorLength, 0, list.size());
    }

    public GenericVectorPythonObservationCollectionUtils(LongBuffer buffer, List<Object> list, int vectorLength, int position, int limit) {
        super(buffer, list, vectorLength);
        this.position = position;
        this.limit = limit;
    }


    @Override
    protected Object[] getValue(int index) {
        Object[] vector = new Object[vectorLength];
        for (int i = 0; i < vectorLength; i++) {
            vector[i] = valueBuffer.get(index + i);
        }
        return vector;
    }

    public int getPosition() {
        return position;
    }

    public int getLimit() {
        return limit;
    }
}
