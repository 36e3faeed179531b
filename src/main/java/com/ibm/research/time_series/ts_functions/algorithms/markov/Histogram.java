package com.ibm.research.time_series.ts_functions.algorithms.markov;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Weights of items; adding an item that is already present adds to its weight.
 *
 * @param <T> the item type
 */
public class Histogram<T> implements Serializable {
    private static final long serialVersionUID = -6309617962049584012L;

    private final Map<T, Double> weights = new HashMap<>();

    public void add(T item, double weight) {
        weights.merge(item, weight, Double::sum);
    }

    public double getWeight(T item) {
        return weights.getOrDefault(item, 0.0);
    }

    public boolean isEmpty() {
        return weights.isEmpty();
    }

    /**
     * The item of largest weight, or empty if the histogram has no item.
     */
    public Optional<ItemWeight<T>> getMax() {
        return weights.entrySet().stream()
                .max(Comparator.comparingDouble(Map.Entry::getValue))
                .map(e -> new ItemWeight<>(e.getKey(), e.getValue()));
    }

    @Override
    public String toString() {
        return weights.toString();
    }
}
