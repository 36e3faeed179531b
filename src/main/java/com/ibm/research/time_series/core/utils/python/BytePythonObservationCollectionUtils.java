/*
 * Serves the bytes of a ByteBuffer as scalar observation values: the value for observation index i
 * is the byte at absolute index i.
 */
package com.ibm.research.time_series.core.utils.python;

import java.nio.ByteBuffer;
import java.nio.LongBuffer;

public class BytePythonObservationCollectionUtils extends PythonObservationCollectionUtils<ByteBuffer, Byte> {
    public BytePythonObservationCollectionUtils(LongBuffer buffer, ByteBuffer valueBuffer) {
        super(buffer, valueBuffer);
    }

    @Override
    protected  Byte getValue(int index) {
        return valueBuffer.get(index);
    }
}
