/*
 * Immutable record of one flagged point: its observed value, the forecast and the lower and upper
 * bounds stored with it, and its time index.
 */
package com.ibm.research.time_series.ml.model_selection.containers.univariate;

public class Outlier {
    private double value;

    private double lowerBound;

    private double upperBound;

    private int timeIndex;

    private double forecast;

    /**
     * The arguments come in the order value, forecast, lower bound, upper bound, time index, which
     * differs from the field declaration order.
     */
    public Outlier(double value, double forecast, double lowerBound, double upperBound, int timeIndex) {
        this.value = value;
        this.forecast = forecast;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.timeIndex = timeIndex;
    }

    public double getValue() {
        return value;
    }

    public double getLowerBound() {
        return lowerBound;
    }

    public double getUpperBound() {
        return upperBound;
    }

    public int getTimeIndex() {
        return timeIndex;
    }

    public double getForecast() {
        return forecast;
    }
}
