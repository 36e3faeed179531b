package com.ibm.research.time_series.forecasting.algorithms.arimax;

import java.util.Arrays;

import unnamed.ARIMAXBuilder;

/**
 * This ARIMAX algorithm differs from the others in this package: the ARIMA error (eta) is <b>added</b> when computing
 * the forecast.
 */
public class ARIMAXAlgorithm extends AbstractRegularARIMAXAlgorithm {

    private static final long serialVersionUID = 4094916104303386257L;

    /**
     * Create an ARIMAX algorithm.
     * @param differenceAllData : difference the target and the features
     * @param diffEta : difference the regression error 
     */
    public ARIMAXAlgorithm(boolean differenceAllData, boolean diffEta) {
        super(differenceAllData, false, diffEta);
    }

    /**
     * Create an ARIMAX algorithm.
     * @param disableDifference
     */
    public ARIMAXAlgorithm(boolean disableDifference) {
        super(true,disableDifference,true);
    }

    /**
     * Create an ARIMAX algorithm with the default settings.
     */
    public ARIMAXAlgorithm() {
        super(true,false,true);
    }
    
    /**
     * Create an ARIMAX algorithm from a builder.
     * @param builder a builder that contains information about the algorithm.
     */
    public ARIMAXAlgorithm(ARIMAXBuilder builder){
    	super(builder);
    }

    /**
     * Regression is fitted on y minus eeta, and the forecast adds eeta back, so the two overrides
     * must stay inverse in eeta. Epsilon is ignored. Example: y=10, eeta=2 gives a regression
     * target of 8.
     */
    @Override
    protected double computeYForResiduals(double y, double eeta, double epsilon){
        return y - eeta;
    }

    /**
     * The first argument is the regression intercept passed by the base class. Example: intercept
     * 1 + xBeta 3 + eeta 2 = 6.
     */
    @Override
    protected double computeForecastY(double y, double xBeta, double eeta){
        return y + xBeta + eeta;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName()+" [armaAlgorithm=" + armaAlgorithm + ", differencer="
                + targetDifferencer + ", minTrainingData=" + minTrainingData + ", Target diffOrder=" + targetDiffOrder + " OverallDiffOrder=" + overallDiffOrder + " Feature DiffOrders="+Arrays.toString(featureDiffOrders)+" Diff All Data="+ differenceAllData + " Regression Intercept="+ intercept+ " Regression Parameters="+Arrays.toString(regressionParameters)+"]";
    }

}
