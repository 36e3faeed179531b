package com.ibm.research.time_series.ts_functions.algorithms.markov;

import java.io.Serializable;

/**
 * An item of a {@link Histogram} together with its weight.
 *
 * @param <T> the item type
 */
public class ItemWeight<T> implements Serializable {
    private static final long serialVersionUID = 3094372390591547626L;

    public final T item;
    public final double weight;

    public ItemWeight(T item, double weight) {
        this.item = item;
        this.weight = weight;
    }

    @Override
    public String toString() {
        return item + ": " + weight;
    }
}
