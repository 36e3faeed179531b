/*
 * Feeds every observation to three streaming P-square estimators for the 10th, 50th and 90th
 * percentiles. Approximate quantiles can then be read at any time without storing the data.
 * Because addObservation increments all three together, they share one count, and getN reads it
 * from the median estimator.
 */
package com.ibm.research.time_series.ml.analytics.math.percentile;

import java.io.Serializable;

import org.apache.commons.math3.stat.descriptive.rank.PSquarePercentile;

/**
 * <p>Composite percentile collector</p>
 */
public class CompositePercentile implements Serializable
{
    private static final long serialVersionUID = 6572074096953942049L;
    private final PSquarePercentile lowerPercentile;
    private final PSquarePercentile median;
    private final PSquarePercentile upperPercentile;
    
    /**
     * Default Constructor
     */
    public CompositePercentile()
    {
        // PSquarePercentile takes its quantile as a percentage, so 10, 50 and 90 are passed rather
        // than fractions.
        this.lowerPercentile = new PSquarePercentile( 10);
        this.median = new PSquarePercentile( 50);
        this.upperPercentile = new PSquarePercentile( 90);
    }
    
    /**
     * Add an observation
     * @param value
     */
    public final void addObservation( double value)
    {
        this.lowerPercentile.increment( value);
        this.median.increment( value);
        this.upperPercentile.increment( value);
    }
    
    /**
     * Get the number of observations
     * @return
     */
    public final int getN()
    {
        // The estimator counts in a long, and the cast truncates it past Integer.MAX_VALUE
        // observations.
        return (int)this.median.getN();
    }
    
    /**
     * Get lower percentile
     * @return
     */
    public double getLowerPercentile()
    {
        return this.lowerPercentile.getResult();
    }
    
    /**
     * Get median
     * @return
     */
    public double getMedian()
    {
        return this.median.getResult();
    }
    
    /**
     * Get upper percentile
     * @return
     */
    public double getUpperPercentile()
    {
        return this.upperPercentile.getResult();
    }
}
