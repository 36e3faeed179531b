/*
 * Keeps a bounded first-in first-out window of recent values; the constructors pre-fill it to
 * capacity, so each later add drops the oldest element.
 */
package com.ibm.research.time_series.forecasting.util;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Queue;

public class SizedQueue extends LinkedList implements Serializable, Cloneable, Queue {
    private int queueSize = 1;
    private static final long serialVersionUID = -98765432123456789L;

    public SizedQueue(int sz, double init) {
        queueSize = sz;
        for (int i = 0; i < queueSize; i++) {
            add(Double.valueOf(init));
        }
    }

    public SizedQueue(int sz) {
        this(sz, 0);
    }

    @Override
    public boolean add(Object o) {
        // With capacity zero nothing is ever stored and add returns false.
        if (queueSize == 0) {
            return false;
        }
        if (size() < queueSize) {
            return super.add(o);
        } else {
            // Dropping the head keeps size at capacity: capacity 3 holding 1,2,3 plus 4 gives
            // 2,3,4.
            super.removeFirst();
            return super.add(o);
        }
    }

    public double[] toDoubleArray() {
        Object[] arr = toArray();
        double[] vals = new double[arr.length];

        for (int i = 0; i < arr.length; i++) {
            // Every element must be a Double, else this cast throws.
            vals[i] = ((Double) arr[i]).doubleValue();
        }
        return vals;
    }

    @Override
    public SizedQueue clone() {
        SizedQueue retVal = (SizedQueue) super.clone();
        retVal.queueSize = queueSize;
        return retVal;
    }
}
