/*
 * Serves the doubles of a DoubleBuffer as scalar observation values, reading absolute index i for
 * observation i and boxing it to Double.
 */
package com.ibm.research.time_series.core.utils.python;

import java.nio.DoubleBuffer;
import java.nio.LongBuffer;

public class DoublePythonObservationCollectionUtils extends PythonObservationCollectionUtils<DoubleBuffer, Double> {
    public DoublePythonObservationCollectionUtils(LongBuffer buffer, DoubleBuffer valueBuffer) {
        super(buffer, valueBuffer);
    }

    @Override
    protected Double getValue(int index) {
        return valueBuffer.get(index);
    }
}
