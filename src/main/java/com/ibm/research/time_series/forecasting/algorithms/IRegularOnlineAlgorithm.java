package com.ibm.research.time_series.forecasting.algorithms;

/**
 * Interface for regular univariate forecasting algorithms. That is, updateModel and forecastAhead rely on integer steps
 * instead of absolute timestamps
 */
public interface IRegularOnlineAlgorithm extends IForecastingAlgorithm {

    /**
     * Updates the model by exactly one timestamp. Call {@link #isInitialized()} to see if the model was updated. If the model was not
     * initialized, then more samples are required.
     * 
     * @param values
     *            the y values
     */
    void updateModel(double... values);
    
    /**
     * To avoid model misinterpretation, getMinimumErrorHorizonLength forecasts are implicitly assumed to be forecasted recursively.
     * See {@link #setMinimumErrorHorizonLength(int)}. 
     * 
     * @param delta
     *            forecast ahead this many points (delta). The minimum horizon length must be set prior to using forecastAhead. 
     * @return expected value l steps ahead
     */
    double forecastAhead(int delta);

    /**
     * Typically an error metric associated with {@link #forecastAhead(int delta)}.
     * <p>
     * An error of Double.POSITIVE_INFINITY is returned if not enough data has been provided via {@link #updateModel(double...)} to
     * return an error at or beyond this point forecast length.
     * </p>
     * <p>
     * The maximum forecast length can be set using {@link #setMinimumErrorHorizonLength(int)}.
     * </p>
     * 
     * @param delta
     *            forecast ahead this many points (delta). The forecastlength must be set prior to using forecastAhead. 
     * @return the error l steps ahead
     */
    double errorAhead(int delta);  // l-step error can be modeled by sigma^2 * (1 + b_1^2 + b_2^2 + b_3^2 + ... b_{maxL}^2)
    
    
    /**
     * Computes the bounds of the forecast a number of points ahead.

     * @param delta
     *        the number of points ahead
     * @param percentile
     *        the percentile (use 0.95 for 95% confidence interval)
     * @return upper, lower bounds for the number of forecast values ahead, given the error computed on previously observed points for each forecast step. Undefined if 
     * the model has not been updated yet.
     */
    double[] boundsAhead(int delta, double percentile);

    /**
     * Adjust the error horizon by continuous/discrete multiples of sampling.
     * 
     * @param maxLength
     * @return True iff the errorHorizon was adjusted.
     */
    boolean setMinimumErrorHorizonLength(int maxLength);



}
