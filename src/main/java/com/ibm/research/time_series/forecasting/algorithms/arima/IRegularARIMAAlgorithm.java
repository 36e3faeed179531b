package com.ibm.research.time_series.forecasting.algorithms.arima;

import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;

/**
 * ARIMA model with readable orders and settable coefficients. clone is narrowed to this type, so
 * copies need no cast.
 */
public interface IRegularARIMAAlgorithm extends IRegularOnlineAlgorithm, Cloneable {
	int getAROrder();
	int getMAOrder();
	int getDifferenceOrder();

    /**
     * Set model coefficients. 
     * @param diffOrder
     * @param mean
     * @param arCoeffs
     * @param maCoeffs
     * @param scoeffs
     * @param exvars
     */
    void setCoefficients(int diffOrder,
    		double mean,
    	    double[] arCoeffs,
    	    double[] maCoeffs,
    	    double[] scoeffs,
    	    double[] exvars);
                       
    double[] getARCoefficients();
    
    double[] getMACoefficients();
    
	IRegularARIMAAlgorithm clone();
}
