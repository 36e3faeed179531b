package com.ibm.research.time_series.ml.analytics.transform.spike;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ParametersBuilder;

/**
 * The builder for the spike removal transform parameters.
 */
public interface SpikeRemovalTransformParametersBuilder<P extends SpikeRemovalTransformTrainerParameters>
        extends ParametersBuilder<P> {

    /**
     * Sets the spike threshold, in interquartile ranges from the median.
     *
     * @param spikeThreshold the spike threshold, which must be positive
     *
     * @return this builder
     */
    public SpikeRemovalTransformParametersBuilder<P> setSpikeThreshold(double spikeThreshold);

}
