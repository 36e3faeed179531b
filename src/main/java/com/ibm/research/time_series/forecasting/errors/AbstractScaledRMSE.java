/*
 * Base for metrics that divide an RMSE by a statistic of the expected values. Each update passes
 * the pair to an internal OnlineRMSE and also records the expected value in truthStats. Subclasses
 * supply getErrorEstimate by combining the two.
 */
package com.ibm.research.time_series.forecasting.errors;

import com.ibm.research.time_series.forecasting.util.OnlineStats;

public abstract class AbstractScaledRMSE implements IOnlineErrorEstimator {

    private static final long serialVersionUID = -2768086448722490621L;

    /**
     * Collects the expected values only; subclasses read its mean or range as the scale.
     */
    protected OnlineStats truthStats;
    protected OnlineRMSE onlineRMSE;
    
    public AbstractScaledRMSE() {
        truthStats = new OnlineStats();
        onlineRMSE = new OnlineRMSE();
    }
    
    @Override
    public AbstractScaledRMSE clone() {
        try {
            final AbstractScaledRMSE clo = (AbstractScaledRMSE) super.clone();
            // Both members are cloned, so the copy shares no mutable statistics with the original.
            clo.truthStats = truthStats.clone();
            clo.onlineRMSE = onlineRMSE.clone();
            return clo;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getSampleCount() {
        return onlineRMSE.getSampleCount();
    }

    @Override
    public void reset() {
        onlineRMSE.reset();
        truthStats.reset();
    }

    @Override
    public double update(double expected, double actual) {
        // The expected value is recorded before the estimate is computed, so the returned value
        // already includes this pair.
        truthStats.addSample(expected);
        onlineRMSE.update(expected, actual);
        return getErrorEstimate();
    }
    
}
