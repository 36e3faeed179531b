/*
 * Serves the ints of an IntBuffer as scalar observation values: observation i takes the int at
 * absolute index i.
 */
package com.ibm.research.time_series.core.utils.python;

import java.nio.IntBuffer;
import java.nio.LongBuffer;

public class IntPythonObservationCollectionUtils extends PythonObservationCollectionUtils<IntBuffer, Integer> {
    public IntPythonObservationCollectionUtils(LongBuffer buffer, IntBuffer valueBuffer) {
        super(buffer, valueBuffer);
    }

    @Override
    protected Integer getValue(int index) {
        return valueBuffer.get(index);
    }
}
