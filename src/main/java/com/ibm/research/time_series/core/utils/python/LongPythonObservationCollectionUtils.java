/*
 * Serves a second LongBuffer as scalar observation values: observation i takes the long at
 * absolute index i.
 */
package com.ibm.research.time_series.core.utils.python;

import java.nio.LongBuffer;

public class LongPythonObservationCollectionUtils extends PythonObservationCollectionUtils<LongBuffer, Long> {
    public LongPythonObservationCollectionUtils(LongBuffer buffer, LongBuffer valueBuffer) {
        super(buffer, valueBuffer);
    }

    @Override
    protected Long getValue(int index) {
        return valueBuffer.get(index);
    }
}
