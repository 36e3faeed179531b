package com.ibm.research.time_series.ml.analytics.transform.spike;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.transform.PassThroughTransform;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.TransformTrainer;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/**
 * Trains a {@link SpikeRemovalTransform}: the limits are the median of the training values plus
 * and minus the spike threshold times their interquartile range. If no training value lies
 * outside the limits, or the values have no spread, the data has no spikes and a pass-through
 * transform is returned.
 */
public class SpikeRemovalTransformTrainer extends TransformTrainer<Observation<Double>, Observation<Double>> {

    private final double spikeThreshold;

    public SpikeRemovalTransformTrainer(SpikeRemovalTransformTrainerParameters parameters) {
        if (parameters == null) {
            throw new NullPointerException("The trainer parameters cannot be null");
        }
        if (!(parameters.getSpikeThreshold() > 0)) {
            throw new IllegalArgumentException(String.format("The spike threshold must be positive, but got %f", parameters.getSpikeThreshold()));
        }
        this.spikeThreshold = parameters.getSpikeThreshold();
    }

    @Override
    public PointwiseTransform<Observation<Double>, Observation<Double>> train(Iterable<Observation<Double>> trainingData) {
        if (trainingData == null) {
            throw new NullPointerException("The data cannot be null");
        }
        final DescriptiveStatistics ds = new DescriptiveStatistics();
        for (Observation<Double> obs : trainingData) {
            if (!UtilsMath.isMissingValue(obs.getValue())) {
                ds.addValue(obs.getValue());
            }
        }
        if (ds.getN() == 0) {
            return new PassThroughTransform<>();
        }
        final double median = ds.getPercentile(50);
        final double iqr = ds.getPercentile(75) - ds.getPercentile(25);
        if (!(iqr > 0)) {
            return new PassThroughTransform<>();
        }
        final double lower = median - spikeThreshold * iqr;
        final double upper = median + spikeThreshold * iqr;
        if (ds.getMin() >= lower && ds.getMax() <= upper) {
            return new PassThroughTransform<>();
        }
        return new SpikeRemovalTransform(lower, upper);
    }

}
