/*
 * Normalised RMSE: the RMSE divided by the range (maximum minus minimum) of the expected values
 * seen so far.
 */
package com.ibm.research.time_series.forecasting.errors;

public class OnlineNRMSE extends AbstractScaledRMSE implements IOnlineErrorEstimator {
    private static final long serialVersionUID = -2203209864038651723L;

    @Override
    public double getErrorEstimate() {
    	// If all expected values are equal the range is zero, and the result is infinity or NaN.
    	return onlineRMSE.getErrorEstimate() / (truthStats.getMaximum() - truthStats.getMinimum());
    }

    @Override
    public OnlineNRMSE clone() {
        return (OnlineNRMSE) super.clone();
    }
}
