/*
 * Reports the square root of the mean squared error, while update still returns each pair's
 * squared error.
 */
package com.ibm.research.time_series.forecasting.errors;

public class OnlineRMSE extends OnlineMSE {

    private static final long serialVersionUID = 1053623404011464497L;

    @Override
    public double getErrorEstimate() {
        return Math.sqrt(super.getErrorEstimate());
    }

    @Override
    public OnlineRMSE clone() {
        return (OnlineRMSE) super.clone();
    }

}
