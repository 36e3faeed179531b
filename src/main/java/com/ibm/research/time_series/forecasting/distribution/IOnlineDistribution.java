/*
 * Defines a distribution that is updated one observation at a time and can be reset.
 */
package com.ibm.research.time_series.forecasting.distribution;

public interface IOnlineDistribution extends IDistribution {
    void updateModel(double d);

    void resetModel();

    int getSampleCount();
}
