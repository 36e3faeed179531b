/*
 * Serves a flat LongBuffer of values as fixed-length Long vectors, one vector per time tick.
 */
package com.ibm.research.time_series.core.utils.python;

import java.nio.LongBuffer;

public class LongVectorPythonObservationCollectionUtils extends VectorPythonObservationCollectionUtils<LongBuffer, Long> {
    public LongVectorPythonObservationCollectionUtils(LongBuffer buffer, LongBuffer valueBuffer, int vectorLength) {
        super(buffer, valueBuffer, vectorLength);
    }

    @Override
    protected Long[] getValue(int index) {
        Long[] vector = new Long[vectorLength];
        for (int i = 0; i < vectorLength; i++) {
            vector[i] = valueBuffer.get(index + i);
        }
        return vector;
    }
}
