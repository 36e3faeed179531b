/*
 * Serves the floats of a FloatBuffer as scalar observation values: observation i takes the float
 * at absolute index i.
 */
package com.ibm.research.time_series.core.utils.python;

import java.nio.FloatBuffer;
import java.nio.LongBuffer;

public class FloatPythonObservationCollectionUtils extends PythonObservationCollectionUtils<FloatBuffer, Float> {
    public FloatPythonObservationCollectionUtils(LongBuffer buffer, FloatBuffer valueBuffer) {
        super(buffer, valueBuffer);
    }

    @Override
    protected Float getValue(int index) {
        return valueBuffer.get(index);
    }
}
