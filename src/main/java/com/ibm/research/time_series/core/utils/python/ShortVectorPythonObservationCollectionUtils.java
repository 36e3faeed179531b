/*
 * Serves a flat ShortBuffer as fixed-length Short vectors, one vector per time tick.
 */
package com.ibm.research.time_series.core.utils.python;

import java.nio.LongBuffer;
import java.nio.ShortBuffer;

public class ShortVectorPythonObservationCollectionUtils extends VectorPythonObservationCollectionUtils<ShortBuffer, Short> {
    public ShortVectorPythonObservationCollectionUtils(LongBuffer buffer, ShortBuffer valueBuffer, int vectorLength) {
        super(buffer, valueBuffer, vectorLength);
    }

    @Override
    protected Short[] getValue(int index) {
        Short[] vector = new Short[vectorLength];
        for (int i = 0; i < vectorLength; i++) {
            vector[i] = valueBuffer.get(index + i);
        }
        return vector;
    }
}
