package com.ibm.research.time_series.forecasting.errors;

// Also known as Mean Absolute Deviation (MAD), Average Deviation, and Average Error
public class OnlineMAE extends AbstractErrorEstimator implements IOnlineErrorEstimator {
    private static final long serialVersionUID = 3266407520399032694L;

    @Override
    public double update(double expected, double actual) {
        // Absolute error: expected 5 and actual 3 give 2.
        final double err = Math.abs(actual - expected);
        stats.addSample(err);
        return err;
    }

    @Override
    public OnlineMAE clone() {
        return (OnlineMAE) super.clone();
    }
}
