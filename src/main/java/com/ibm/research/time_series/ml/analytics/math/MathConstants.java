package com.ibm.research.time_series.ml.analytics.math;

/**
 * <p>Numeric constants used by the analytics, including the relative error terms 
 * used when bracketing minima and maxima</p>
 */
public final class MathConstants
{
    /**
     * Min relative error
     */
    public static final double EPSILON = 1.0e-12;
    
    /**
     * Square root of EPSILON
     */
    public static final double DELTA = Math.sqrt( EPSILON);
    
    /**
     * Square root of DELTA
     */
    public static final double GAMMA = Math.sqrt( DELTA);
    
    /**
     * Marker for a missing datum
     */
    public static final double MISSING_VALUE = -1.0e9;
    
    /**
     * R Squared thresholds used for determining which models are good to use in forecasting 
     */
    public static final double R_SQUARE_THRESHOLD = .75;
    
    /**
     * Metrics used to describe trends on series
     */
    public enum TrendType {INCREASING, DECREASING, NONE};
    
    /**
     * Private constructor to prevent instantiation
     */
    private MathConstants()
    {
    }
}
