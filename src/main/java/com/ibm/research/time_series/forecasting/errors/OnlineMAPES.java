/*
 * Scales the mean absolute error by the standard deviation of the expected values and reports it
 * as a percentage. Absolute errors go through the OnlineMAE path into the inherited stats.
 * Expected values are tracked separately in expectedStats, and both are scaled at read time.
 */
package com.ibm.research.time_series.forecasting.errors;

import com.ibm.research.time_series.forecasting.util.OnlineStats;

/**
 * Scaled Mean Absolute Percent Error
 * 
 * Scaled by the standard deviation of the target
 */
public class OnlineMAPES extends OnlineMAE implements IOnlineErrorEstimator {

    private static final long serialVersionUID = -4601280922621172860L;
    /**
     * Holds the expected values whose standard deviation is the divisor.
     */
    OnlineStats expectedStats = new OnlineStats();

    private double percentOfStdDev(double ae) {
        // For example, an absolute error of 2 against a standard deviation of 4 gives 2*100/4 =
        // 50.
        return ae*100 / expectedStats.getStdDev();
    }
    
    @Override
    public double getErrorEstimate() {
        return percentOfStdDev(super.getErrorEstimate());
    }
    
    @Override
    public void reset() {
        super.reset();
        expectedStats.reset();
    }
    @Override
    public double update(double expected, double actual) {
        // The expected value is added first, so the scale for this pair already includes it.
        expectedStats.addSample(expected);
        // The per-pair return uses the current standard deviation, while getErrorEstimate scales
        // the mean error by the standard deviation at the time of the call.
        return percentOfStdDev(super.update(expected, actual));
    }
    @Override
    public OnlineMAPES clone() {
        OnlineMAPES clo = (OnlineMAPES) super.clone();
        // The superclass clone copies only the inherited stats, so this field is cloned
        // separately.
        clo.expectedStats = expectedStats.clone();
        return clo;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((expectedStats == null) ? 0 : expectedStats.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // super.equals already checks class and the inherited error stats.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        OnlineMAPES other = (OnlineMAPES) obj;
        if (expectedStats == null) {
            if (other.expectedStats != null)
                return false;
        } else if (!expectedStats.equals(other.expectedStats))
            return false;
        return true;
    }
}
