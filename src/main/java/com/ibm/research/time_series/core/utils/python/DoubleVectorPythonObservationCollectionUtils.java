/*
 * Serves a flat DoubleBuffer as fixed-length Double vectors, one vector per time tick.
 */
package com.ibm.research.time_series.core.utils.python;

import java.nio.DoubleBuffer;
import java.nio.LongBuffer;

public class DoubleVectorPythonObservationCollectionUtils extends VectorPythonObservationCollectionUtils<DoubleBuffer, Double> {
    public DoubleVectorPythonObservationCollectionUtils(LongBuffer buffer, DoubleBuffer valueBuffer, int vectorLength) {
        super(buffer, valueBuffer, vectorLength);
    }

    @Override
    protected Double[] getValue(int index) {
        Double[] vector = new Double[vectorLength];
        for (int i = 0; i < vectorLength; i++) {
            vector[i] = valueBuffer.get(index + i);
        }
        return vector;
    }
}
