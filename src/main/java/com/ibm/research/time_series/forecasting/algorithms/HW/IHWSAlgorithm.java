package com.ibm.research.time_series.forecasting.algorithms.HW;

import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;

/**
 * Exposes aspects of the Holt-Winter's algorithm implementations.
 *   
 */
public interface IHWSAlgorithm extends IRegularOnlineAlgorithm, Cloneable {

    /**
     * Returns the number of samples expected in a season for the algorithm.
     * This could be the caller-defined setting or a determined setting.
     * 
     * @return number of samples expected in a season
     */
    public int getSamplesPerSeason();
    
    /**
     * Returns the current estimate of the level
     * 
     * @return current estimate of the level
     */
    public double getLevelEstimate();
    
    /**
     * Returns the current estimate of the slope
     * 
     * @return current estimate of the slope
     */
    public double getSlopeEstimate();
    
    /**
     * @return value in 0 and 1 inclusive.
     */
    public double getAlphaLevel();

    /** 
     * @return value in 0 and 1 inclusive. 0 implies no Trend.
     */
    public double getBetaSlope();

    /**
     * @return value in 0 and 1 inclusive; 0 implies no seasonality. 
     */
    @Deprecated
    public double getGammaSeasonal();
    
    /**
     * @return value in 0 and 1 inclusive. 1 implies no Damping.
     */
    public double getPhiDamp();
    
    /**
     * @return true if damped trend is to be used
     */
    public boolean isDamped();
    
    /**
     * Returns the minimum number of training seasons needed for the algorithm before it can be fully initialized
     * @return minimum training seasons needed for the algorithm before it can be fully initialized
     */
    public int getRequiredTrainingSeasons();
    
    /**
     * Returns the model parameters
     * @return the model parameters
     */
    public HWSParameters getModelParameters();
    
    /**
     * Injects new model parameters
     * @param params the model parameters
     */
    public void setModelParameters(final HWSParameters params);
    
    /**
     * Return the model type that underlies the algorithm
     * @return the model property
     */
    public HWSModelType getModelType();
}
