/*
 * Bundles what a detrending pass produces: the detrended initialization values, the least-squares
 * line fitted to the moving-average-filtered samples, and those filtered samples. Both detrendV1
 * and detrendV2 return it.
 */
package com.ibm.research.time_series.forecasting.algorithms.HW;

import com.ibm.research.time_series.forecasting.util.OnlineLeastSquaresFitter;

public class HWSAlgorithm$Detrended
{

    public HWSAlgorithm$Detrended(double[] detrended, OnlineLeastSquaresFitter linearModel, double[] filteredForecasts)
    {
        this.detrended = detrended;
        this.linearModel = linearModel;
        this.filteredSamples = filteredForecasts;
    }

    public final double[] detrended;
    public final double[] filteredSamples;
    public final OnlineLeastSquaresFitter linearModel;
}
