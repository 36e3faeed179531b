/*
 * Fits a normal distribution to the values passed to updateModel and answers probability queries
 * from it. Sample statistics accumulate in an OnlineStats instance. Each query builds a fresh
 * NormalDistributionImpl from the current mean and standard deviation. That means a query always
 * reflects every sample added so far, with nothing cached between calls.
 */
package com.ibm.research.time_series.forecasting.distribution;

import com.ibm.research.time_series.forecasting.util.OnlineStats;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.NormalDistribution;
import org.apache.commons.math.distribution.NormalDistributionImpl;

/**
 * OnlineNormalDistribution maintains a {@link NormalDistribution} with readily updatable {@link NormalDistribution#getMean() mean} and {@link NormalDistribution#getStandardDeviation() standard deviation} based
 * on {@link #updateModel(double) input data}.
 */
public class OnlineNormalDistribution implements IOnlineDistribution {
    private static final long serialVersionUID = 1533574259855082217L;
    /**
     * Running sample statistics; the only state, cleared by resetModel.
     */
    private final OnlineStats stats = new OnlineStats();

    /**
     * Returns the probability mass between x0 and x1 under the fitted normal, using the same NaN
     * guards as cumulativeProbability.
     */
    public double probability(double x0, double x1) {
        // Fewer than three samples is treated as too little data to fit, so NaN is returned
        // instead of a probability.
        if (stats.getSampleCount() < 3)
            return Double.NaN;
        double mu = stats.getMean();
        final double sigma = stats.getStdDev();
        // A zero spread, as when every sample is equal, cannot parameterise a normal distribution,
        // so NaN is returned.
        if (sigma <= 0)
            return Double.NaN;
        NormalDistribution normalDist = new NormalDistributionImpl(mu, sigma);
        try {
            return normalDist.cumulativeProbability(x0, x1);
        } catch (MathException e) {
            return Double.NaN;
        }
    }

    @Override
    public double cumulativeProbability(double d) {
        if (stats.getSampleCount() < 3)
            return Double.NaN;
        double mu = stats.getMean();
        final double sigma = stats.getStdDev();
        if (sigma <= 0)
            return Double.NaN;
        NormalDistribution normalDist = new NormalDistributionImpl(mu, sigma);
        try {
            // For example, with mean 10 and standard deviation 2, d = 12 lies one deviation above
            // the mean and yields about 0.8413.
            return normalDist.cumulativeProbability(d);
        } catch (MathException e) {
            return Double.NaN;
        }
    }

    @Override
    public void updateModel(double x) {
        stats.addSample(x);
    }

    @Override
    public void resetModel() {
        stats.reset();
    }

    @Override
    public int getSampleCount() {
        return stats.getSampleCount();
    }
}
