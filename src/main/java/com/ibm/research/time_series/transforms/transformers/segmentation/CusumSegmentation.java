package com.ibm.research.time_series.transforms.transformers.segmentation;

import com.ibm.research.time_series.core.observation.Observation;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-sided CUSUM: the upward and downward cumulative deviations from the mean of the current
 * segment are tracked, and a new segment starts at the value that takes either above the
 * threshold.
 */
class CusumSegmentation extends SplitSegmentation<Double> {

    private static final long serialVersionUID = 6455301380632617262L;
    private final double threshold;

    CusumSegmentation(double threshold) {
        this.threshold = threshold;
    }

    @Override
    protected List<Integer> splits(List<Observation<Double>> observations) {
        List<Integer> splits = new ArrayList<>();
        splits.add(0);
        double sum = observations.get(0).getValue();
        int count = 1;
        double upper = 0;
        double lower = 0;
        for (int i = 1; i < observations.size(); i++) {
            double value = observations.get(i).getValue();
            double mean = sum / count;
            upper = Math.max(0, upper + value - mean);
            lower = Math.max(0, lower + mean - value);
            if (upper > threshold || lower > threshold) {
                splits.add(i);
                sum = 0;
                count = 0;
                upper = 0;
                lower = 0;
            }
            sum += value;
            count++;
        }
        return splits;
    }

    @Override
    public Object clone() {
        return new CusumSegmentation(threshold);
    }
}
