package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Generates a histogram
 */
class Histogram extends UnaryReducer {
    private static final long serialVersionUID = 655805540507900804L;
    private double min;
    private double max;
    private int numDivisions;
    private boolean normalize;

    /**
     * Instantiate new Histogram
     *
     * @param min          the minimum
     * @param max          the maximum
     * @param numDivisions the number of bins between min and max
     * @param normalize    whether buckets should be normalized by total values
     */
    Histogram(double min, double max, int numDivisions, boolean normalize) {
        this.min = min;
        this.max = max;
        this.numDivisions = numDivisions;
        this.normalize = normalize;
    }

    /**
     * Computes histogram
     *
     * @param segment data
     * @return histogram as a list
     */
    public final List<Double> computeHistogram(Segment<Double> segment) {
        // Every bin starts at 0.0, one per division.
        List<Double> bins = IntStream.range(0, this.numDivisions)
                .mapToDouble(
                        d -> 0.0).boxed().collect(Collectors.toList());
        for (Observation<Double> entry : segment) {
            // Only values in [min, max) are counted, so a value equal to max is dropped.
            if ((entry.getValue() >= this.min) && (entry.getValue() < this.max)) {
                // Bin width is (max-min)/numDivisions. For example, with min 0, max 10 and 5 bins,
                // 7.3 falls in floor(7.3/2) = bin 3.
                int divNum = (int) Math.floor((((Double) entry.getValue()) - this.min) / ((this.max - this.min) / this.numDivisions));
                bins.set(divNum, bins.get(divNum) + 1);
            }
        }

        if (this.normalize) {
            // Normalize bins
            double dataSum = bins.stream().mapToDouble(d -> d).sum();
            bins = bins.stream().map(i -> i / dataSum).collect(Collectors.toList());
        }
        return bins;
    }

    @Override
    public Object clone() {
        return new Histogram(this.min, this.max, this.numDivisions, this.normalize);
    }

    @Override
    public Object reduceSegment(Segment segment) {
        return this.computeHistogram(segment);
    }

}
