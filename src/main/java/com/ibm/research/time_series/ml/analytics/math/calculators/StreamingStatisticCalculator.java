/*
 * Keeps count, mean and a running sum of squared deviations with Welford's incremental update, so
 * each add takes constant time and no observations are stored. Values that UtilsMath flags as
 * missing are skipped and do not advance the count. Every variance and deviation getter derives
 * its result from the same running totals, dividing by n for population figures or n-1 for sample
 * ones. clear resets all three fields so the instance can be reused for a new window.
 */
package com.ibm.research.time_series.ml.analytics.math.calculators;

import com.ibm.research.time_series.ml.analytics.math.UtilsMath;

import java.io.Serializable;

/**
 * <p>A statistic calculator which allows us to compute some useful summary statistics
 * efficiently in a streaming fashion</p>
 */
public class StreamingStatisticCalculator implements StatisticCalculator, Serializable
{
    private static final long serialVersionUID = 4721097547054596055L;
    private double mean = 0.0;
    /**
     * Running sum of squared deviations from the mean; the getters divide it by count or count-1.
     */
    private double sumSquaredDiffs = 0.0;
    private int count = 0;
    
    /* (non-Javadoc)
     * @see com.ibm.research.time_series.ml.analytics.math.calculators.StatisticCalculator#add(double)
     */
    @Override
    public final void add( double value)
    {
        // Handle missing values
        if ( UtilsMath.isMissingValue( value))
        {
            // Returning before the count is incremented keeps missing values out of every
            // statistic.
            return;
        }
        
        // The old mean is kept because the squared-difference update multiplies the deviation from
        // the old mean by the deviation from the new one. With values 2 then 4, the second add
        // moves the mean from 2 to 3 and adds (4-2)*(4-3)=2, giving a population variance of
        // 2/2=1.
        double tmpMean = this.mean;
        double tmpSumSquaredDiffs = this.sumSquaredDiffs;
        ++this.count;
        
        // Update mean 
        this.mean = tmpMean + (( value - tmpMean) / this.count);
        
        // Update the sum of squared difference
        this.sumSquaredDiffs = tmpSumSquaredDiffs + (( value - tmpMean) * (value - this.mean));
    }

    /* (non-Javadoc)
     * @see com.ibm.research.time_series.ml.analytics.math.calculators.StatisticCalculator#getCount()
     */
    @Override
    public final int getCount()
    {
        return this.count;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.research.time_series.ml.analytics.math.calculators.StatisticCalculator#getMean()
     */
    @Override
    public final double getMean()
    {
        return this.mean;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.research.time_series.ml.analytics.math.calculators.StatisticCalculator#getVariance()
     */ 
    @Override
    public final double getVariance()
    {
        // An empty calculator reports 0.0 here rather than dividing by zero.
        return this.count > 0 ? (this.sumSquaredDiffs / this.count) : 0.0;
    }
    
    /* 
     * (non-Javadoc)
     * @see com.ibm.research.time_series.ml.analytics.math.calculators.StatisticCalculator#getSampleVariance()
     */
    @Override
    public double getSampleVariance()
    {
        // At least two values are needed; with zero or one the sample variance is reported as 0.0.
        return this.count > 1 ? (this.sumSquaredDiffs / (this.count- 1)) : 0.0;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.research.time_series.ml.analytics.math.calculators.StatisticCalculator#getStdDev()
     */
    @Override
    public final double getStdDev()
    {
        return this.count > 0 ? Math.sqrt( this.sumSquaredDiffs / this.count) : 0.0;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.research.time_series.ml.analytics.math.calculators.StatisticCalculator#getSampleStdDev()
     */
    @Override
    public final double getSampleStdDev()
    {
        return this.count > 1 ? Math.sqrt( this.sumSquaredDiffs / (this.count -1)) : 0.0;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.research.time_series.ml.analytics.math.calculators.StatisticCalculator#clear()
     */
    @Override
    public final void clear()
    {
        this.mean = 0.0;
        this.sumSquaredDiffs = 0.0;
        this.count = 0;
    }
}
