/*
 * Serves a flat IntBuffer as fixed-length Integer vectors, one vector per time tick.
 */
package com.ibm.research.time_series.core.utils.python;

import java.nio.IntBuffer;
import java.nio.LongBuffer;

public class IntVectorPythonObservationCollectionUtils extends VectorPythonObservationCollectionUtils<IntBuffer, Integer> {
    public IntVectorPythonObservationCollectionUtils(LongBuffer buffer, IntBuffer valueBuffer, int vectorLength) {
        super(buffer, valueBuffer, vectorLength);
    }

    @Override
    protected Integer[] getValue(int index) {
        Integer[] vector = new Integer[vectorLength];
        for (int i = 0; i < vectorLength; i++) {
            vector[i] = valueBuffer.get(index + i);
        }
        return vector;
    }
}
