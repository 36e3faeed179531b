package com.ibm.research.time_series.forecasting.distribution;

import java.io.Serializable;

/**
 * Implementations may return NaN when too few observations exist.
 */
public interface IDistribution extends Serializable {

    /**
     * @param d model value (estimate)
     * @return probability observation will be less than or equal to value
     */
    double cumulativeProbability(double d);

}
