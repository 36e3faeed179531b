/*
 * Defines a small accumulator contract: values are pushed one at a time through add and read back
 * through getValue and getCount. Two implementations are nested inside. Mode tracks how often each
 * value occurs and updates the current leader on every add, while Summation keeps a running total.
 * Both increment their count on every add, whatever the value.
 */
package com.ibm.research.time_series.ml.analytics.math;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>A statistic collector interface used for aggregation</p>
 */
interface Statistic
{
    /**
     * Get the value of the statistic
     * @return
     */
    double getValue();
    
    /**
     * Get the count of observations
     * @return
     */
    int getCount();
    
    /**
     * Add an observation to the statistic
     * @param value
     */
    void add( double value);
    
    /**
     * <p>Mode calculator</p>
     */
    public class Mode implements Statistic
    {
        /**
         * Keys are boxed Doubles compared with Double.equals, so NaN matches itself and 0.0 and
         * -0.0 are counted separately; AtomicInteger lets an existing count be bumped in place
         * without a second put.
         */
        private final Map<Double, AtomicInteger> valueCounts = new HashMap<>();
        private Double mode = null;
        /**
         * Starts at -1 so the very first value, whose count is 1, becomes the mode.
         */
        private int modeCount = -1;
        private int count = 0;
        
        @Override
        public void add (double value)
        {
            int tmpCount = 1;
            if (this.valueCounts.containsKey( value))
            {
                tmpCount = this.valueCounts.get( value).incrementAndGet();
            }
            else
            {
                this.valueCounts.put( value, new AtomicInteger( 1));
            }
            
            // The comparison is strictly greater, so on a tie the value that reached the count
            // first stays the mode. Adding 1, 2, 2, 1 leaves mode 2, because the second 1 only
            // ties at count 2.
            if (tmpCount > this.modeCount)
            {
                this.modeCount = tmpCount;
                this.mode = value;
            }
            
            ++count;
        }
        
        @Override
        public double getValue()
        {
            // Before any add the mode is null and the result is NaN.
            return this.mode == null ? Double.NaN : this.mode;
        }
        
        @Override
        public int getCount()
        {
            return this.count;
        }
    }
    
    /**
     * <p>Summation calculator</p>
     */
    public class Summation implements Statistic
    {
        private double sum =  0.0;
        private int count = 0;
        
        @Override
        public void add (double value)
        {
            sum += value;
            ++this.count;
        }
        
        @Override
        public double getValue()
        {
            return this.sum;
        }
        
        @Override
        public int getCount()
        {
            return this.count;
        }
    }
}
