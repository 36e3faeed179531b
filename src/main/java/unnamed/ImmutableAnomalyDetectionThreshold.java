package unnamed;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.AnomalyDetectionThreshold;

/**
 * This class implements {@link AnomalyDetectionThreshold}, immutably
 *
 */
final class ImmutableAnomalyDetectionThreshold implements AnomalyDetectionThreshold {

    private final double threshold;

    /**
     * A constructor
     *
     * @param threshold
     *     the anomaly detection threshold
     */
    ImmutableAnomalyDetectionThreshold(final double threshold) {
        // The constructor is package-private and the field is final, so instances come only from
        // this package and never change.
        this.threshold = threshold;
    }

    @Override
    public double getAnomalyDetectionThreshold() {
        return threshold;
    }
}
