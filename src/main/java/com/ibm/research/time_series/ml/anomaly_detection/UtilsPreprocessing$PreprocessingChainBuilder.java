package com.ibm.research.time_series.ml.anomaly_detection;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.transform.PassThroughTransform;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.TransformTrainer;

import java.util.List;

/**
 * Builds a preprocessing chain from trainers (filters included) and fixed transforms, and trains
 * it in order, each link on the output of the links before it. Training yields null as soon as one
 * link yields null, e.g. when a filter rejects the data.
 */
public final class UtilsPreprocessing$PreprocessingChainBuilder {

    private TransformTrainer<Observation<Double>, Observation<Double>> trainer = null;

    public UtilsPreprocessing$PreprocessingChainBuilder() {}

    /**
     * @param next the trainer of the next link
     * @return this builder
     */
    public UtilsPreprocessing$PreprocessingChainBuilder chain(final TransformTrainer<Observation<Double>, Observation<Double>> next) {
        if (next == null) {
            throw new NullPointerException("The trainer cannot be null");
        }
        trainer = (trainer == null) ? next : trainer.chain(next);
        return this;
    }

    /**
     * @param next the transform of the next link, used as it is
     * @return this builder
     */
    public UtilsPreprocessing$PreprocessingChainBuilder chain(final PointwiseTransform<Observation<Double>, Observation<Double>> next) {
        if (next == null) {
            throw new NullPointerException("The transform cannot be null");
        }
        return chain(new FixedTransformTrainer(next));
    }

    /**
     * @param data the training data
     * @return the trained chain, or null if a link could not be trained
     */
    public PointwiseTransform<Observation<Double>, Observation<Double>> train(final List<Observation<Double>> data) {
        if (trainer == null) {
            return new PassThroughTransform<>();
        }
        return trainer.train(data);
    }

    /** A trainer that always yields the same transform. */
    private static final class FixedTransformTrainer extends TransformTrainer<Observation<Double>, Observation<Double>> {
        private final PointwiseTransform<Observation<Double>, Observation<Double>> transform;

        FixedTransformTrainer(final PointwiseTransform<Observation<Double>, Observation<Double>> transform) {
            this.transform = transform;
        }

        @Override
        public PointwiseTransform<Observation<Double>, Observation<Double>> train(final Iterable<Observation<Double>> trainingData) {
            return transform;
        }
    }
}
