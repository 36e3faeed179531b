/*
 * Serves the shorts of a ShortBuffer as scalar observation values: observation i takes the short
 * at absolute index i.
 */
package com.ibm.research.time_series.core.utils.python;

import java.nio.LongBuffer;
import java.nio.ShortBuffer;

public class ShortPythonObservationCollectionUtils extends PythonObservationCollectionUtils<ShortBuffer, Short> {
    public ShortPythonObservationCollectionUtils(LongBuffer buffer, ShortBuffer valueBuffer) {
        super(buffer, valueBuffer);
    }

    @Override
    protected Short getValue(int index) {
        return valueBuffer.get(index);
    }
}
