/*
 * Coefficient of variation of RMSE: the RMSE divided by the mean of the expected values.
 */
package com.ibm.research.time_series.forecasting.errors;

public class OnlineCVofRMSE extends AbstractScaledRMSE implements IOnlineErrorEstimator {
    private static final long serialVersionUID = -2203209864038651723L;

    @Override
    public double getErrorEstimate() {
        // For example, RMSE 2 with expected values averaging 8 gives 0.25.
        return onlineRMSE.getErrorEstimate() / truthStats.getMean();
    }

    @Override
    public OnlineCVofRMSE clone() {
        return (OnlineCVofRMSE) super.clone();
    }
}
