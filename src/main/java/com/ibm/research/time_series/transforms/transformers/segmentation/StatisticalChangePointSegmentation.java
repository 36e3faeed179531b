package com.ibm.research.time_series.transforms.transformers.segmentation;

import com.ibm.research.time_series.core.observation.Observation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

/**
 * A new segment starts at a value lying more than zscore standard deviations from the mean of the
 * lagWindow values before it in the current segment. The first lagWindow values of a segment are
 * never tested.
 */
class StatisticalChangePointSegmentation extends SplitSegmentation<Double> {

    private static final long serialVersionUID = -2987137786431567340L;
    private final int lagWindow;
    private final double zscore;

    StatisticalChangePointSegmentation(int lagWindow, double zscore) {
        this.lagWindow = lagWindow;
        this.zscore = zscore;
    }

    @Override
    protected List<Integer> splits(List<Observation<Double>> observations) {
        List<Integer> splits = new ArrayList<>();
        splits.add(0);
        int segmentStart = 0;
        for (int i = 0; i < observations.size(); i++) {
            if (i - segmentStart < lagWindow) {
                continue;
            }
            SummaryStatistics window = new SummaryStatistics();
            for (int j = i - lagWindow; j < i; j++) {
                window.addValue(observations.get(j).getValue());
            }
            double value = observations.get(i).getValue();
            if (Math.abs(value - window.getMean()) > zscore * window.getStandardDeviation()) {
                splits.add(i);
                segmentStart = i;
            }
        }
        return splits;
    }

    @Override
    public Object clone() {
        return new StatisticalChangePointSegmentation(lagWindow, zscore);
    }
}
