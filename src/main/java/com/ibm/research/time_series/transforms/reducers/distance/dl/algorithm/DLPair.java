/*
 * Holds two values of independent types, set once at construction and never changed, since there
 * are no setters.
 */
package com.ibm.research.time_series.transforms.reducers.distance.dl.algorithm;

public class DLPair<T, T2> {

    private T first;
    private T2 second;

    public DLPair(T first, T2 second) {
        this.first = first;
        this.second = second;
    }

    public T getFirst() {
        return first;
    }

    public T2 getSecond() {
        return second;
    }

    @Override
    public String toString() {
        // Prints first above second, split by a newline; a null value throws.
        return first.toString() + "\n" + second.toString();
    }
}
