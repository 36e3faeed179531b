/*
 * Serves a flat ByteBuffer as fixed-length byte vectors, one vector per time tick.
 */
package com.ibm.research.time_series.core.utils.python;

import java.nio.ByteBuffer;
import java.nio.LongBuffer;

public class ByteVectorPythonObservationCollectionUtils extends VectorPythonObservationCollectionUtils<ByteBuffer, Byte> {
    public ByteVectorPythonObservationCollectionUtils(LongBuffer buffer, ByteBuffer valueBuffer, int vectorLength) {
        super(buffer, valueBuffer, vectorLength);
    }

    @Override
    protected Byte[] getValue(int index) {
        Byte[] vector = new Byte[vectorLength];
        for (int i = 0; i < vectorLength; i++) {
            vector[i] = valueBuffer.get(index + i);
        }
        return vector;
    }
}
