package com.ibm.research.time_series.ml.analytics.transform.outlier;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ParametersBuilder;

/**
 * The builder for the extreme value removal transform parameters.
 */
public interface ExtremeValueRemovalTransformParametersBuilder<P extends ExtremeValueRemovalTransformParameters>
        extends ParametersBuilder<P> {
    
    /**
     * Sets the value used for extreme value removal.
     *
     * @param threshold The extreme value threshold
     * 
     * @return this builder
     */
    public ExtremeValueRemovalTransformParametersBuilder<P> setExtremeValueThreshold(double threshold);

}
