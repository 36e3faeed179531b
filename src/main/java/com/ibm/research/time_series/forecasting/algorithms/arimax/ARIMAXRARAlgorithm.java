package com.ibm.research.time_series.forecasting.algorithms.arimax;

import java.util.Arrays;

import unnamed.ARIMAXBuilder;

/**
 * This ARIMAX algorithm yields forecasts by computing the standard regression value, and then
 * *subtracting* the ARIMA residual from the target prediction. This class follows the naming 
 * convention that the predictive model has the form Y(t) = Regression Value(t) - Arima Residual(t)
 * (i.e., Regression value minus Arima Residual => RAR).
 */
public class ARIMAXRARAlgorithm extends AbstractRegularARIMAXAlgorithm{

    private static final long serialVersionUID = 8206582481825673682L;
    
    /**
     * Create an ARIMAX algorithm.
     * @param differenceAllData : difference the target and the features
     * @param diffEta : difference the regression error 
     */
    public ARIMAXRARAlgorithm(boolean differenceAllData, boolean diffEta) {
        super(differenceAllData, false, diffEta);
    }

    /**
     * Create an ARIMAX algorithm.
     * @param disableDifference
     */
    public ARIMAXRARAlgorithm(boolean disableDifference) {
        super(true,disableDifference,true);
    }

    /**
     * Create an ARIMAX algorithm with the default settings.
     */
    public ARIMAXRARAlgorithm() {
        super(true,false,true);
    }
    
    /**
     * Create an ARIMAX algorithm from a builder.
     * @param builder a builder that contains information about the algorithm.
     */
    public ARIMAXRARAlgorithm(ARIMAXBuilder builder){
    	super(builder);
    }

    /**
     * The signs mirror ARIMAXAlgorithm: eeta is added to y here and subtracted in the forecast.
     * The two must stay inverse. Example: y=10, eeta=2 gives a regression target of 12.
     */
    @Override
    protected double computeYForResiduals(double y, double eeta, double epsilon){
        return y+eeta;
    }

    /**
     * The first argument is the regression intercept passed by the base class. Example: intercept
     * 1 + xBeta 3 - eeta 2 = 2.
     */
    @Override
    protected double computeForecastY(double y, double xBeta, double eeta){
        return y+xBeta-eeta;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName()+" [armaAlgorithm=" + armaAlgorithm + ", differencer="
                + targetDifferencer + ", minTrainingData=" + minTrainingData + ", Target diffOrder=" + targetDiffOrder + " OverallDiffOrder=" + overallDiffOrder + " Feature DiffOrders="+Arrays.toString(featureDiffOrders)+" Diff All Data="+ differenceAllData + " Regression Intercept="+ intercept+ " Regression Parameters="+Arrays.toString(regressionParameters)+"]";
    }

}
