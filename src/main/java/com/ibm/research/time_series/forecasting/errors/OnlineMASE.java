/*
 * Mean absolute scaled error: divides absolute forecast errors by the mean absolute change between
 * consecutive expected values. errorStats gets one sample per update. deltaStats gets one sample
 * per update after the first, because a change needs a previous expected value. lastExpected links
 * each update to the one before it. Updates must therefore be fed in time order, and the scale
 * stays undefined until two pairs have been seen.
 */
package com.ibm.research.time_series.forecasting.errors;

import com.ibm.research.time_series.forecasting.util.OnlineStats;

// Mean Absolute Scaled Error
// - scales the absolute errors to a random walk
public class OnlineMASE implements IOnlineErrorEstimator {
    private static final long serialVersionUID = -1404850690524970648L;

    /**
     * One absolute error per update; its count is what getSampleCount reports.
     */
    protected OnlineStats errorStats;
    /**
     * Absolute differences between consecutive expected values; this holds one fewer sample than
     * errorStats.
     */
    protected OnlineStats deltaStats;
    /**
     * NaN marks that no previous expected value exists yet.
     */
    protected double lastExpected;

    public OnlineMASE() {
        errorStats = new OnlineStats();
        deltaStats = new OnlineStats();
        lastExpected  = Double.NaN;
    }

    /**
     * Reset the absolute error stats
     */
    @Override
    public void reset() {
        errorStats.reset();
        deltaStats.reset();
        // Restoring the NaN marker keeps the first pair after a reset from forming a delta with a
        // value seen before it.
        lastExpected = Double.NaN;
    }

    /**
     * Update the absolute error and return it scaled by the mean absolute change of the expected values.
     * Note that this `update` method accommodates handling the lastExpected value.
     */
    @Override
    public double update(double expected, double actual) {
        final double err = Math.abs(actual - expected);
        errorStats.addSample(err);
        // A NaN expected value also clears the chain, so the next update adds no delta.
        if (!Double.isNaN(lastExpected)) {
            deltaStats.addSample(Math.abs(expected - lastExpected));
        }
        lastExpected = expected;
        // Example: expected 10 and actual 12 give error 2 and no delta, so NaN is returned.
        // Expected 14 and actual 13 then give error 1 and delta 4, so 0.25 is returned.
        // getErrorEstimate then reports the mean error 1.5 divided by 4, which is 0.375.
        return scaleByDeltaMean(err);
    }
    
    private double scaleByDeltaMean(double err) {
        final int dsc;
        if ((dsc = deltaStats.getSampleCount()) == 0) {
            // no deltas yet, so there is nothing to scale by
            return Double.NaN;
        }
        // When every expected value so far is the same, the delta mean is zero and the division
        // yields infinity, or NaN for zero error.
        return err / deltaStats.getMean();
    }

    /* (non-Javadoc)
     * @see com.ibm.research.time_series.forecasting.errors.IOnlineErrorEstimator#getErrorEstimate()
     */
    @Override
    public double getErrorEstimate() {
        return scaleByDeltaMean(errorStats.getMean());
    }
    
    /* (non-Javadoc)
     * @see com.ibm.research.time_series.forecasting.errors.IOnlineErrorEstimator#getSampleCount()
     */
    @Override
    public int getSampleCount() {
        return errorStats.getSampleCount();
    }
    
    @Override
    public OnlineMASE clone() {
        try {
            // lastExpected is a primitive, so super.clone already copies it; only the two stats
            // objects need copying.
            final OnlineMASE clo = (OnlineMASE) super.clone();
            clo.errorStats = errorStats.clone();
            clo.deltaStats = deltaStats.clone();
            return clo;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((deltaStats == null) ? 0 : deltaStats.hashCode());
        result = prime * result + ((errorStats == null) ? 0 : errorStats.hashCode());
        final long temp = Double.doubleToLongBits(lastExpected);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        OnlineMASE other = (OnlineMASE) obj;
        if (deltaStats == null) {
            if (other.deltaStats != null)
                return false;
        } else if (!deltaStats.equals(other.deltaStats))
            return false;
        if (errorStats == null) {
            if (other.errorStats != null)
                return false;
        } else if (!errorStats.equals(other.errorStats))
            return false;
        // Comparing bit patterns makes two NaN markers count as equal, which == would not.
        if (Double.doubleToLongBits(lastExpected) != Double.doubleToLongBits(other.lastExpected))
            return false;
        return true;
    }

}
