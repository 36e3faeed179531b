/*
 * Serves a flat FloatBuffer as fixed-length Float vectors, one vector per time tick.
 */
package com.ibm.research.time_series.core.utils.python;

import java.nio.FloatBuffer;
import java.nio.LongBuffer;

public class FloatVectorPythonObservationCollectionUtils extends VectorPythonObservationCollectionUtils<FloatBuffer, Float> {
    public FloatVectorPythonObservationCollectionUtils(LongBuffer buffer, FloatBuffer valueBuffer, int vectorLength) {
        super(buffer, valueBuffer, vectorLength);
    }

    @Override
    protected Float[] getValue(int index) {
        Float[] vector = new Float[vectorLength];
        for (int i = 0; i < vectorLength; i++) {
            vector[i] = valueBuffer.get(index + i);
        }
        return vector;
    }
}
