package com.ibm.research.time_series.ml.analytics.math.percentile;

import org.apache.commons.lang3.tuple.Triple;

/**
 * <p>Percentile utilities</p>
 */
public final class UtilsPercentile
{

    /**
     * Private constructor to prevent instantiation
     */
    private UtilsPercentile()
    {
    }

    
    /**
     * Adds the value, then returns lower bound, median and upper bound. Returns null until
     * sizeThreshold observations, this one included, have been seen.
     */
    public static final Triple<Double,Double,Double> updateAndGetBounds( CompositePercentile compositePercentile, 
                                                                         double newValue, 
                                                                         int sizeThreshold)
    {
        if (compositePercentile == null)
            throw new NullPointerException("The composite percentile cannot be null");
        
        if (sizeThreshold <= 0)
            throw new IllegalArgumentException( "The size threshold needs to be positive");

        compositePercentile.addObservation( newValue);
        
        // Check to make sure we have enough data yet to generate bounds and plot them
        if (compositePercentile.getN() < sizeThreshold)
        {
            return null;
        }
        
        // Compute the composite percentile map results
        double lower = compositePercentile.getLowerPercentile();
        double median = compositePercentile.getMedian();
        double upper = compositePercentile.getUpperPercentile();
        
        // Now calculate the bounds
        double midGap = Math.abs( upper - lower);
        
        // The bounds sit three spreads outside the 10th to 90th percentile range. For example,
        // lower 10 and upper 20 give spread 10 and bounds -20 and 50.
        double newLower = lower - midGap * 3.0;
        double newUpper = upper + midGap * 3.0;
        
        // Update median if needed
        if (Double.compare(median, newLower) < 0 || Double.compare(median, newUpper) > 0)
            median = (newLower + newUpper) / 2.0;
        
        return Triple.of( newLower, median, newUpper);
    }

}
