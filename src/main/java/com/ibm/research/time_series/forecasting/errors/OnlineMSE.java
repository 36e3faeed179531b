package com.ibm.research.time_series.forecasting.errors;

// Mean Square Error (MSE) (more often reported is its square root - Root Mean Square Error)
public class OnlineMSE extends AbstractErrorEstimator implements IOnlineErrorEstimator, Cloneable {
    
    private static final long serialVersionUID = 168249377674608138L;

    @Override
    public double update(double expected, double actual) {
        // Squared error: expected 3 and actual 5 give 4.
        final double err = actual - expected;
        final double sqe = err * err;
        stats.addSample(sqe);
        return sqe;
    }

    @Override
    public OnlineMSE clone() {
        return (OnlineMSE) super.clone();
    }
}
