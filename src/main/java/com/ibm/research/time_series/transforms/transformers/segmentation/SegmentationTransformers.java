package com.ibm.research.time_series.transforms.transformers.segmentation;

import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.Segment;

/**
 * Static factories for transforms that split a series into segments. Each call returns a new
 * transform; each segment is emitted at the tick of its first observation.
 */
public class SegmentationTransformers {

    /**
     * A new segment starts wherever the gap between consecutive ticks exceeds threshold.
     */
    public static <T> UnaryTransform<T, Segment<T>> staticThreshold(long threshold) {
        return new StaticThresholdSegmentation<>(threshold);
    }

    /**
     * A new segment starts where a gap between consecutive ticks exceeds both threshold times the
     * running average gap (an exponential moving average weighting each new gap by delta) and
     * duration.
     */
    public static <T> UnaryTransform<T, Segment<T>> dynamicThreshold(double threshold, double delta, long duration) {
        return new DynamicThresholdSegmentation<>(threshold, delta, duration);
    }

    /**
     * Greedy piecewise-linear segmentation keeping the mean absolute residual within maxError
     * (residuals relative to the value if useRelativeError), trying up to skip observations past
     * one that breaks the bound.
     * The segments are ModelBasedSegments holding their SimpleRegression of value against (tick -
     * segment start), fitted with an intercept if approximateIntercept.
     */
    public static UnaryTransform<Double, Segment<Double>> regression(double maxError, int skip, boolean useRelativeError, boolean approximateIntercept) {
        return new RegressionSegmentation(maxError, skip, useRelativeError, approximateIntercept);
    }

    /**
     * A new segment starts at a value more than zscore standard deviations from the mean of the
     * lagWindow values before it.
     */
    public static UnaryTransform<Double, Segment<Double>> statisticalChangePoint(int lagWindow, double zscore) {
        return new StatisticalChangePointSegmentation(lagWindow, zscore);
    }

    /**
     * A new segment starts where the two-sided CUSUM of deviations from the segment mean exceeds
     * threshold.
     */
    public static UnaryTransform<Double, Segment<Double>> cusum(double threshold) {
        return new CusumSegmentation(threshold);
    }
}
