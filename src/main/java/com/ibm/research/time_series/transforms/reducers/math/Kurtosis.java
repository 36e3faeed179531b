package com.ibm.research.time_series.transforms.reducers.math;

import java.io.Serializable;

/**
 * Calculate Kurtosis, returns biased computation by default
 */
class Kurtosis extends Moment implements Serializable {
    private static final long serialVersionUID = -94325482223363819L;
    private boolean biased;

    /**
     * Set whether the kurtosis should be biased or not, and instantiate
     *
     * @param biased specifies the type of kurtosis
     */
    Kurtosis(boolean biased) {
        // Fourth-order moment.
        super(4.0);
        this.biased = biased;
    }

    @Override
    protected final double computeMoment(double[] data) {
        // The biased branch uses this class's central moment. The unbiased one uses Commons Math
        // Kurtosis, which returns NaN for fewer than four values.
        if (biased) {
            return this.centralMoment(data);
        } else {
            return (new org.apache.commons.math3.stat.descriptive.moment.Kurtosis()).evaluate(data);
        }
    }

    @Override
    public Object clone() {
        return new Kurtosis(biased);
    }

}
