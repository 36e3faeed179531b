package com.ibm.research.time_series.transforms.transformers.segmentation;

import com.ibm.research.time_series.core.observation.Observation;

import java.util.ArrayList;
import java.util.List;

/**
 * Burst segmentation with a threshold that follows the data: a new segment starts where the gap
 * between two consecutive ticks exceeds both threshold times the running average gap and the
 * minimum duration. The running average is an exponential moving average of the gaps seen so
 * far, each new gap weighted by delta.
 */
class DynamicThresholdSegmentation<T> extends SplitSegmentation<T> {

    private static final long serialVersionUID = 8512307420431874417L;
    private final double threshold;
    private final double delta;
    private final long duration;

    DynamicThresholdSegmentation(double threshold, double delta, long duration) {
        this.threshold = threshold;
        this.delta = delta;
        this.duration = duration;
    }

    @Override
    protected List<Integer> splits(List<Observation<T>> observations) {
        List<Integer> splits = new ArrayList<>();
        splits.add(0);
        double averageGap = Double.NaN;
        for (int i = 1; i < observations.size(); i++) {
            long gap = observations.get(i).getTimeTick() - observations.get(i - 1).getTimeTick();
            if (!Double.isNaN(averageGap) && gap > threshold * averageGap && gap > duration) {
                splits.add(i);
            }
            averageGap = Double.isNaN(averageGap) ? gap : delta * gap + (1 - delta) * averageGap;
        }
        return splits;
    }

    @Override
    public Object clone() {
        return new DynamicThresholdSegmentation<T>(threshold, delta, duration);
    }
}
