/*
 * Pairs a differencing order with an ARMA model kept in a ModelParameters object. The mean and the
 * AR and MA coefficients map to its intercept, coefficients and moving averages. Historical data
 * and residuals are stored in its seasonal and exogenous coefficient slots, and the getters read
 * those same slots back, so the values round-trip.
 */
package com.ibm.research.time_series.forecasting.algorithms.arima;

import unnamed.ModelParameters;

public class ARIMAParameters {
    
    protected int diffOrder;
    protected ModelParameters arma;

    public ARIMAParameters(int diffOrder, double mean, double[] arCoefficients, double[] maCoefficients, double[] historicalData, double[] residuals) {
        this.arma = new ModelParameters(mean, arCoefficients, maCoefficients, historicalData, residuals);
        this.diffOrder = diffOrder;   	        
    }

    public ARIMAParameters (int diffOrder, ModelParameters modelParameters) {
        // Reads the five values back out of the given object under the same slot mapping the
        // getters use, and builds a new ModelParameters from them.
        this (diffOrder, modelParameters.getIntercept(), modelParameters.getCoefficients(), modelParameters.getMovingAverages(), modelParameters.getSeasonalCoefficients(), modelParameters.getExogenousCoefficients());        
    }
    
    public int getDiffOrder() {
        return diffOrder;
    }
 
    public double getMean() {
        return arma.getIntercept();
    }
    
    public double[] getArCoefficients() {
        return arma.getCoefficients();
    }
    
    public double[] getMaCoefficients() {
        return arma.getMovingAverages();
    }
    
    public double[] getHistoricalData() {
        return arma.getSeasonalCoefficients();
    }
    
    public double[] getResiduals() {
        return arma.getExogenousCoefficients();
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((arma == null) ? 0 : arma.hashCode());
        result = prime * result + diffOrder ;
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
        // Using instanceof lets a subclass instance compare equal. Only arma and diffOrder are
        // compared, the same fields hashCode combines.
        if (!(obj instanceof ARIMAParameters)){
            return false;
        }
               
        ARIMAParameters other = (ARIMAParameters) obj;
        if (arma == null) {
            if (other.arma != null) {
                return false;
            }
        } else if (!arma.equals(other.arma)) {
            return false;
        }
        if (diffOrder != other.diffOrder) {
            return false;
        }
        return true;
    }
}
