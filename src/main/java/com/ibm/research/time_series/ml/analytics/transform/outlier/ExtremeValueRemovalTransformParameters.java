package com.ibm.research.time_series.ml.analytics.transform.outlier;

import java.io.Serializable;

/**
 * Parameters used for training in the extreme value removal transform where extreme values are replaced by -1e9.
 */
public interface ExtremeValueRemovalTransformParameters extends Serializable {

    /**
     * Get the extreme value threshold used.
     *
     * @return the threshold
     */
    public double getExtremeValueThreshold();

}
