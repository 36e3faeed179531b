/*
 * Gives Scala callers the segmentation transforms through the singleton MODULE$, which the static
 * block creates. Each method passes its arguments to the static method of the same name in the
 * Java SegmentationTransformers class. The two generic methods return the delegate's transform as
 * is, while regression, statisticalChangePoint and cusum are retyped to Object elements through a
 * raw cast. The $default$N methods supply values for arguments a Scala caller omits.
 */
package com.ibm.research.time_series.transforms.scala_api.transformers;

import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.Segment;

/**
 * A scala wrapper around segmentation transforms
 *
 */
public final class SegmentationTransformers$ {

    public static SegmentationTransformers$ MODULE$;

    private SegmentationTransformers$() {
    }

    /**
     * Wrapper around segmentation transforms methods
     */
    public final <T> UnaryTransform<T, Segment<T>> staticThreshold(long windowSize) {
        return com.ibm.research.time_series.transforms.transformers.segmentation.SegmentationTransformers.staticThreshold(windowSize);
    }

    public final <T> UnaryTransform<T, Segment<T>> dynamicThreshold(double low, double high, long duration) {
        return com.ibm.research.time_series.transforms.transformers.segmentation.SegmentationTransformers.dynamicThreshold(low, high, duration);
    }

    public final UnaryTransform<Object, Segment<Object>> regression(double thresh, int intercept, boolean standization, boolean normalize) {
        return (UnaryTransform<Object, Segment<Object>>) (UnaryTransform) com.ibm.research.time_series.transforms.transformers.segmentation.SegmentationTransformers.regression(thresh, intercept, standization, normalize);
    }

    /**
     * Defaults for the third and fourth regression parameters: standization is false and normalize
     * is true. thresh and intercept have no default.
     */
    public final boolean regression$default$3() {
        return false;
    }

    public final boolean regression$default$4() {
        return true;
    }

    public final UnaryTransform<Object, Segment<Object>> statisticalChangePoint(int sent, double alphaerrt) {
        return (UnaryTransform<Object, Segment<Object>>) (UnaryTransform) com.ibm.research.time_series.transforms.transformers.segmentation.SegmentationTransformers.statisticalChangePoint(sent, alphaerrt);
    }

    /**
     * Defaults for statisticalChangePoint: sent is 2 and alphaerrt is 2.0, so a call with no
     * arguments passes (2, 2.0).
     */
    public final int statisticalChangePoint$default$1() {
        return 2;
    }

    public final double statisticalChangePoint$default$2() {
        return 2D;
    }

    public final  UnaryTransform<Object, Segment<Object>> cusum(double threshold) {
        return (UnaryTransform<Object, Segment<Object>>) (UnaryTransform) com.ibm.research.time_series.transforms.transformers.segmentation.SegmentationTransformers.cusum(threshold);
    }

    static {
        MODULE$ = new SegmentationTransformers$();
    }
}
