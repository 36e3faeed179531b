package com.ibm.research.time_series.ml.analytics.transform.spike;

import java.io.Serializable;

/**
 * Parameters used for training the spike removal transform.
 */
public interface SpikeRemovalTransformTrainerParameters extends Serializable {

    /**
     * Values further than this many interquartile ranges from the median of the training data are
     * spikes.
     *
     * @return the spike threshold
     */
    public double getSpikeThreshold();

}
