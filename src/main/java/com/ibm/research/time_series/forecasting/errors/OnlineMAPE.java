/*
 * Mean absolute percentage error, computed relative to each expected value and averaged by the
 * base class.
 */
package com.ibm.research.time_series.forecasting.errors;

public class OnlineMAPE extends AbstractErrorEstimator implements IOnlineErrorEstimator {
    private static final long serialVersionUID = -7808011613509702211L;

    @Override
    public double update(double expected, double actual) {
        // An expected value of zero makes this infinity, or NaN when actual is also zero.
        final double err = Math.abs((actual - expected)/expected) ;
        stats.addSample(err);
        return err;
    }

    @Override
    public OnlineMAPE clone() {
        return (OnlineMAPE) super.clone();
    }
}
