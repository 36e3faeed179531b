package unnamed;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.AnomalyDetectionThreshold;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ConfigurableAnomalyDetectionThreshold;
import com.ibm.research.time_series.ml.analytics.util.Builder;

/**
 * A builder for an {@link AnomalyDetectionThreshold}.
 *
 */
public final class AnomalyDetectionThresholdBuilder implements ConfigurableAnomalyDetectionThreshold, Builder<AnomalyDetectionThreshold> {

    /** the magnitude for an anomalous event relative to the "normal" observations */
    private double threshold;

    /**
     * A constructor
     *
     * @param threshold
     *      The magnitude for an anomalous event relative to the "normal" observations
     */
    public AnomalyDetectionThresholdBuilder(final double threshold) {
        this.threshold = threshold;
    }

    @Override
    public AnomalyDetectionThreshold build() {
        // Copies the current threshold into an immutable value. Later setter calls do not change
        // instances already built.
        return new ImmutableAnomalyDetectionThreshold(threshold);
    }

    @Override
    public AnomalyDetectionThresholdBuilder setAnomalyDetectionThreshold(final double threshold) {
        this.threshold = threshold;
        // Returns this so setter calls can be chained.
        return this;
    }

}
