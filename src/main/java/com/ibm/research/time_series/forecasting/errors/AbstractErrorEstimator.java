/*
 * Base for error metrics that reduce each expected/actual pair to one per-sample error and report
 * the running mean of those errors. Subclasses implement update, compute their error and pass it
 * to stats. The reset, estimate and count methods here then read from that same shared object.
 */
package com.ibm.research.time_series.forecasting.errors;

import com.ibm.research.time_series.forecasting.util.OnlineStats;

public abstract class AbstractErrorEstimator implements IOnlineErrorEstimator {

    private static final long serialVersionUID = -2652034996673016359L;

    /**
     * Holds the per-sample errors pushed by subclass update methods; getErrorEstimate returns
     * their mean.
     */
    protected OnlineStats stats;
    
    public AbstractErrorEstimator() {
        stats = new OnlineStats();
    }

    /* (non-Javadoc)
     * @see com.ibm.research.time_series.forecasting.errors.IOnlineErrorEstimator#reset()
     */
    @Override
    public void reset() {
        stats.reset();
    }
    
    /* (non-Javadoc)
     * @see com.ibm.research.time_series.forecasting.errors.IOnlineErrorEstimator#getErrorEstimate()
     */
    @Override
    public double getErrorEstimate() {
        return stats.getMean();
    }
    
    /* (non-Javadoc)
     * @see com.ibm.research.time_series.forecasting.errors.IOnlineErrorEstimator#getSampleCount()
     */
    @Override
    public int getSampleCount() {
        return stats.getSampleCount();
    }
    
    @Override
    public AbstractErrorEstimator clone() {
        try {
            // The type implements Cloneable through IOnlineErrorEstimator, so Object.clone is not
            // expected to throw here.
            AbstractErrorEstimator clo = (AbstractErrorEstimator) super.clone();
            // Replaces the shallow-copied reference so that updates to the clone do not change the
            // original's statistics.
            clo.stats = stats.clone();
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
        result = prime * result + ((stats == null) ? 0 : stats.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes means estimators of different metric types never compare equal,
        // even when their stats match.
        if (getClass() != obj.getClass())
            return false;
        AbstractErrorEstimator other = (AbstractErrorEstimator) obj;
        if (stats == null) {
            if (other.stats != null)
                return false;
        } else if (!stats.equals(other.stats))
            return false;
        return true;
    }


    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // The label is fixed, so subclasses print under this name unless they override toString.
        builder.append("AbstractErrorEstimator [stats=");
        builder.append(stats);
        builder.append("]");
        return builder.toString();
    }
}
