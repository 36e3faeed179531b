/*
 * Wraps a sorted map from bin bounds (left, right) to counts that the caller supplies. It finds
 * the bin a value falls into, and prints one "[left, right) : count" line per bin in map order.
 */
package com.ibm.research.time_series.transforms.reducers.math.containers;

import com.ibm.research.time_series.core.utils.Pair;

import java.io.Serializable;
import java.util.NavigableMap;
import java.util.stream.Collectors;

public class UniformHistogram implements Serializable {
    private static final long serialVersionUID = -4193746872727690858L;
    
    private final NavigableMap<Pair<Double, Double>, Integer> histogram;

    public UniformHistogram(NavigableMap<Pair<Double, Double>, Integer> histogram) {
        this.histogram = histogram;
    }

    public Pair<Double, Double> getBin(double value) {
        // floorKey returns the greatest key that orders at or below the probe (value, -1.) under
        // the map's ordering, or null when every key orders above it.
        return this.histogram.floorKey(new Pair<>(value, -1.));
    }

    @Override
    public String toString() {
        return this.histogram.entrySet().stream().map(entry -> {
            Pair<Double, Double> bin = entry.getKey();
            String binStr = "[" + bin.left + ", " + bin.right + ")";
            return binStr + " : " + entry.getValue();
        }).collect(Collectors.joining("\n"));
    }
}
