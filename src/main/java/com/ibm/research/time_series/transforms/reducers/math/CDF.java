package com.ibm.research.time_series.transforms.reducers.math;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A cumulative distribution function over the bins of a normalized histogram: entry i is the
 * fraction of values in bins 0 to i.
 */
public class CDF implements Serializable {
    private static final long serialVersionUID = 2210349624788167431L;

    private final List<Double> cumulative;

    public CDF(List<Double> normalizedHistogram) {
        List<Double> values = new ArrayList<>(normalizedHistogram.size());
        double sum = 0;
        for (Double d : normalizedHistogram) {
            sum += d;
            values.add(sum);
        }
        this.cumulative = Collections.unmodifiableList(values);
    }

    /**
     * The fraction of values in bins 0 to bin.
     */
    public double get(int bin) {
        return cumulative.get(bin);
    }

    public List<Double> getValues() {
        return cumulative;
    }

    @Override
    public String toString() {
        return cumulative.toString();
    }
}
