/*
 * Contract for error metrics fed one expected/actual pair at a time, giving a running estimate.
 */
package com.ibm.research.time_series.forecasting.errors;

import java.io.Serializable;

public interface IOnlineErrorEstimator extends Serializable, Cloneable {

    /**
     * Returns the error computed for this single pair.
     */
    double update(double expected, double actual);

    double getErrorEstimate();

    void reset();

    int getSampleCount();
    
    IOnlineErrorEstimator clone();

}
