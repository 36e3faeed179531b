package com.ibm.research.time_series.forecasting.algorithms.arimax;

import java.util.Arrays;

import unnamed.ARIMAXBuilder;

/**
 * This ARIMAX algorithm yields forecasts by computing the standard regression value, and then
 * *adding* the ARIMA residual from the target prediction. This class follows the naming 
 * convention that the predictive model has the form Y(t) = Regression Value(t) + Arima Residual(t)
 * (i.e., Regression value Plus Arima Residual => RSAR).
 */

public class ARIMAXRSARAlgorithm extends AbstractRegularARIMAXAlgorithm {

	private static final long serialVersionUID = -53334950274116724L;

    /**
     * Create an ARIMAX algorithm.
     * @param differenceAllData : difference the target and the features
     * @param diffEta : difference the regression error 
     */
    public ARIMAXRSARAlgorithm(boolean differenceAllData, boolean diffEta) {
        super(differenceAllData, false, diffEta);
    }

    /**
     * Create an ARIMAX algorithm.
     * @param disableDifference
     */
    public ARIMAXRSARAlgorithm(boolean disableDifference) {
        super(true,disableDifference,true);
    }

    /**
     * Create an ARIMAX algorithm with the default settings.
     */
    public ARIMAXRSARAlgorithm() {
        super(true,false,true);
    }
    
    /**
     * Create an ARIMAX algorithm from a builder.
     * @param builder a builder that contains information about the algorithm.
     */
    public ARIMAXRSARAlgorithm(ARIMAXBuilder builder){
    	super(builder);
    }

    /**
     * This is the only variant that uses epsilon. On the path that fits ARMA to regression
     * residuals, epsilon is passed as 0, so this reduces to y - eeta. Example: y=10, eeta=2,
     * epsilon=0.5 gives 8.5.
     */
    @Override
    protected double computeYForResiduals(double y, double eeta, double epsilon){
        return y-eeta+epsilon;
    }
	
	/**
	 * The first argument is the regression intercept passed by the base class. Example: 1 + 3 + 2
	 * = 6.
	 */
	@Override
	protected double computeForecastY(double y, double xBeta, double eeta) {
		return y + xBeta + eeta;
	}

    @Override
    public String toString() {
        return this.getClass().getSimpleName()+" [armaAlgorithm=" + armaAlgorithm + ", differencer="
                + targetDifferencer + ", minTrainingData=" + minTrainingData + ", Target diffOrder=" + targetDiffOrder + " OverallDiffOrder=" + overallDiffOrder + " Feature DiffOrders="+Arrays.toString(featureDiffOrders)+" Diff All Data="+ differenceAllData + " Regression Intercept="+ intercept+ " Regression Parameters="+Arrays.toString(regressionParameters)+"]";
    }
}
