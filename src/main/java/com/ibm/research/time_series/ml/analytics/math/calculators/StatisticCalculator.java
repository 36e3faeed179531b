package com.ibm.research.time_series.ml.analytics.math.calculators;

/**
 * <p>A statistic calculator which allows us to compute some useful summary statistics
 * efficiently</p>
 */
public interface StatisticCalculator
{
    /**
     * Update Mean, Standard Dev, Etc.
     * @param value
     */
    void add( double value);
    /**
     * Get the count
     * @return
     */
    int getCount();
    
    /**
     * Get the mean
     * @return
     */
    double getMean();
    
    /**
     * Get the variance
     * @return
     */
    double getVariance();
    
    /**
     * Get the sample variance
     * @return
     */
    double getSampleVariance();
    
    /**
     * Get the standard deviation
     * @return
     */
    double getStdDev();
    
    /**
     * Get the sample standard deviation
     * @return
     */
    double getSampleStdDev();
    
    /**
     * Clear the statistic for a new window or just reset
     */
    void clear();
}
