package com.ibm.research.time_series.forecasting.algorithms.arimax;

import java.util.Arrays;

import unnamed.ARIMAXBuilder;

/**
 * This ARIMAX algorithm yields forecasts by adding a predicted ARIMA error (eta) to the standard
 * regression value. This class follows the naming convention that the predictive model has the
 * form Y(t) = Arima Error(t) + Regression Value(t) (i.e., Arima Error Plus Regression value => PALR)
 */

public class ARIMAXPALRAlgorithm extends AbstractRegularARIMAXAlgorithm {

    private static final long serialVersionUID = 5982588908967353802L;

    /**
     * Create an ARIMAX algorithm.
     * @param differenceAllData : difference the target and the features
     * @param diffEta : difference the regression error 
     */
    public ARIMAXPALRAlgorithm(boolean differenceAllData, boolean diffEta) {
        super(differenceAllData, false, diffEta);
    }

    /**
     * Create an ARIMAX algorithm.
     * @param disableDifference
     */
    public ARIMAXPALRAlgorithm(boolean disableDifference) {
        super(true,disableDifference,true);
    }

    /**
     * Create an ARIMAX algorithm with the default settings.
     */
    public ARIMAXPALRAlgorithm() {
        super(true,false,true);
    }
    
    /**
     * Create an ARIMAX algorithm from a builder.
     * @param builder a builder that contains information about the algorithm.
     */
    public ARIMAXPALRAlgorithm(ARIMAXBuilder builder){
    	super(builder);
    }

    /**
     * The regression target is y unchanged, and eeta and epsilon are ignored. The regression
     * therefore fits the raw target, yet the forecast still adds eeta on top.
     */
    @Override
    protected double computeYForResiduals(double y, double eeta, double epsilon){
        return y;
    }

    /**
     * The first argument is the regression intercept passed by the base class. Example: intercept
     * 1 + xBeta 3 + eeta 2 = 6.
     */
    @Override
    protected double computeForecastY(double y, double xBeta, double eeta){
        return y+xBeta+eeta;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName()+" [armaAlgorithm=" + armaAlgorithm + ", differencer="
                + targetDifferencer + ", minTrainingData=" + minTrainingData + ", Target diffOrder=" + targetDiffOrder + " OverallDiffOrder=" + overallDiffOrder + " Feature DiffOrders="+Arrays.toString(featureDiffOrders)+" Diff All Data="+ differenceAllData + " Regression Intercept="+ intercept+ " Regression Parameters="+Arrays.toString(regressionParameters)+"]";
    }
}
