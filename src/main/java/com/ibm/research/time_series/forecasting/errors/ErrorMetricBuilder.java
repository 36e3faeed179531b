/*
 * Maps an ErrorMetric constant to a new estimator instance. setMetric returns the builder so the
 * two calls can be chained.
 */
package com.ibm.research.time_series.forecasting.errors;

public class ErrorMetricBuilder {

    public static enum ErrorMetric {
        MAE, MAPE, MAPES, MASE, MSE, NRMSE, RMSE, SMAPE
    }
    private ErrorMetric metric;
    
    public ErrorMetricBuilder setMetric(ErrorMetric metric) {
        this.metric = metric;
        return this;
    }

    public ErrorMetric getMetric() {
        return metric;
    }

    public IOnlineErrorEstimator build() {
        // Switching on a null metric throws NullPointerException, so setMetric must be called
        // before build.
        switch (metric) {
        case MAE:
            return new OnlineMAE();
        case MAPE:
            return new OnlineMAPE();
        case MAPES:
            return new OnlineMAPES();
        case MASE:
            return new OnlineMASE();
        case MSE:
            return new OnlineMSE();
        case NRMSE:
            return new OnlineNRMSE();
        case RMSE:
            return new OnlineRMSE();
        case SMAPE:
            return new OnlineSMAPE();
        default:
            break;
        }
        // Reached only by a constant without a case; OnlineCVofRMSE has no constant, so build
        // never returns it.
        throw new IllegalArgumentException("Unknown metric : " + metric);
    }

}
