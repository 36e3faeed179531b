/*
 * Splits the evaluated observations into runs wherever consecutive ticks are further apart than a
 * fixed threshold; SplitSegmentation turns the returned start indices into segments.
 */
package com.ibm.research.time_series.transforms.transformers.segmentation;

import com.ibm.research.time_series.core.observation.Observation;

import java.util.ArrayList;
import java.util.List;

/**
 * A new segment starts wherever the gap between two consecutive ticks exceeds the threshold.
 */
class StaticThresholdSegmentation<T> extends SplitSegmentation<T> {

    private static final long serialVersionUID = 1913409378926338640L;
    private final long threshold;

    StaticThresholdSegmentation(long threshold) {
        this.threshold = threshold;
    }

    @Override
    protected List<Integer> splits(List<Observation<T>> observations) {
        List<Integer> splits = new ArrayList<>();
        // Index 0 opens the first run.
        splits.add(0);
        for (int i = 1; i < observations.size(); i++) {
            // The gap must be strictly greater: with threshold 5, ticks 1, 6, 12 give runs [1, 6]
            // and [12].
            if (observations.get(i).getTimeTick() - observations.get(i - 1).getTimeTick() > threshold) {
                splits.add(i);
            }
        }
        return splits;
    }

    @Override
    public Object clone() {
        return new StaticThresholdSegmentation<T>(threshold);
    }
}
