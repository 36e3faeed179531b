package com.ibm.research.time_series.ml.anomaly_detection;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.MathConstants;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform$ChainedTransform;
import com.ibm.research.time_series.ml.analytics.transform.da.PassThroughWithDAInfoTransform;
import com.ibm.research.time_series.ml.analytics.transform.season.SeasonalModelBackedTransformInterface;

/**
 * Reads information out of trained preprocessing chains.
 */
public final class UtilsPreprocessing {

    private UtilsPreprocessing() {}

    /**
     * @param transform a trained preprocessing transform or chain
     * @return whether the weekday data availability was sufficient, as recorded by the
     *         {@link PassThroughWithDAInfoTransform} of the chain, or null if the chain has none
     */
    public static final Boolean getWeekdayDAInfo(final PointwiseTransform<Observation<Double>, Observation<Double>> transform) {
        final PassThroughWithDAInfoTransform link = getLink(transform, PassThroughWithDAInfoTransform.class);
        return link == null ? null : link.hasSufficientWeekdayDA();
    }

    /**
     * @param transform a trained preprocessing transform or chain
     * @param timestamp a timestamp
     * @return the expected value at the timestamp of the seasonal model in the chain, or a missing
     *         value if the chain has no seasonal transform
     */
    public static final double getExpectedValue(final PointwiseTransform<Observation<Double>, Observation<Double>> transform, final long timestamp) {
        final SeasonalModelBackedTransformInterface link = getLink(transform, SeasonalModelBackedTransformInterface.class);
        if (link == null || link.getCorrection() == null) {
            return MathConstants.MISSING_VALUE;
        }
        final Double expected = link.getCorrection().getExpectedValue(timestamp);
        return expected == null ? MathConstants.MISSING_VALUE : expected;
    }

    private static <L> L getLink(final PointwiseTransform<?, ?> transform, final Class<L> type) {
        if (type.isInstance(transform)) {
            return type.cast(transform);
        } else if (transform instanceof PointwiseTransform$ChainedTransform) {
            return ((PointwiseTransform$ChainedTransform<?, ?, ?>) transform).getChainLink(type);
        }
        return null;
    }
}
