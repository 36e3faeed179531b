package com.ibm.research.time_series.ml.analytics.transform.peg;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.transform.PassThroughTransform;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.TransformTrainer;

/**
 * A filter to identify and filter pegged data.
 */
public class PeggedDataFilter extends TransformTrainer<Observation<Double>, Observation<Double>> {
    
    /**
     * The parameters for the trainer.
     */
    private final PegTransformTrainerParameters parameters;

    /**
     * The aggregation interval of the data
     */
    private final long aggregationInterval;
    
    /**
     * A constructor.
     *
     * @param parameters the peg transform trainer parameters
     * @param aggregationInterval the aggregation interval of the data
     */
    public PeggedDataFilter(PegTransformTrainerParameters parameters, long aggregationInterval) {
        if (parameters == null) {
            throw new NullPointerException("The trainer parameters cannot be null");
        }

        this.parameters = parameters;
        this.aggregationInterval = aggregationInterval;
    }

    @Override
    public PointwiseTransform<Observation<Double>, Observation<Double>> train(Iterable<Observation<Double>> observationIterable) {
        // A new trainer is built on each call, so the availability threshold is derived from the
        // parameters as they are at training time.
        PegTransformTrainer pegTrainer = new PegTransformTrainer(parameters, aggregationInterval);
        
        PointwiseTransform<Observation<Double>, Observation<Double>> transform = pegTrainer.train(observationIterable);
        
        // if this data is not pegged, return the pass-through transform; otherwise null
        if (transform instanceof PassThroughTransform) {
            return transform;
        } else {
            // Null marks the series as pegged, so callers must check for null before applying the
            // result.
            return null;
        }
    }

}
