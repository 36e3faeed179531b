package com.ibm.research.time_series.ml.analytics.transform.pass_through;

import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.TransformTrainer;

/**
 * A transform trainer that always returns the same transform.
 */
public class PassThroughTransformTrainer<A, B> extends TransformTrainer<A, B> {

    /**
     * The underlying transform to be used.
     */
    private final PointwiseTransform<A, B> transform;

    /**
     * A constructor.
     *
     * @param transform the transform
     */
    public PassThroughTransformTrainer(PointwiseTransform<A, B> transform) {
        this.transform = transform;
    }

    @Override
    public PointwiseTransform<A, B> train(Iterable<A> input) {
        // The input is ignored and the same instance is returned on every call, so any state in
        // that transform is shared by all callers.
        return this.transform;
    }

}
