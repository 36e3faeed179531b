/*
 * Holds a fitted univariate forecasting model together with its accuracy metrics, outliers, and
 * season and trend measurements, and turns the model into a flat forecast array. getForecasts
 * places each future step at the model's last update time plus whole multiples of its average
 * interval. When the shared options carry a non-negative confidence level, it also asks the model
 * for bounds at that level. toString summarises the algorithm, the season and trend values, the
 * metrics and the outlier time indices.
 */
package com.ibm.research.time_series.ml.model_selection.containers.univariate;

import com.ibm.research.time_series.forecasting.models.ForecastingModel;
import com.ibm.research.time_series.ml.model_selection.containers.AccuracyMetrics;
import com.ibm.research.time_series.ml.model_selection.containers.ForecastingModelContainer;
import com.ibm.research.time_series.ml.model_selection.containers.ModelOptions;

import java.util.List;
import java.util.stream.Collectors;

public class UnivariateForecastingModelContainer extends ForecastingModelContainer<ForecastingModel> {
    private final boolean testDataUsedForTraining;

    private final List<Outlier> outliers;

    private final int seasonLength;
    private final double  seasonStrength;
    private final double trendStrength;

    public UnivariateForecastingModelContainer(ForecastingModel model, AccuracyMetrics metrics,
                                               ModelOptions modelOptions, List<Outlier> outliers,
                                               int seasonLength, double seasonStrength, double trendStrength,
                                               boolean testDataUsedForTraining) {
        super(model, metrics, modelOptions);

        this.outliers = outliers;
        this.testDataUsedForTraining = testDataUsedForTraining;


        this.seasonLength = seasonLength;
        this.seasonStrength = seasonStrength;
        this.trendStrength = trendStrength;
    }

    @Override
    public List<Outlier> getOutlierList() {
        // Returns the same list object that was passed to the constructor.
        return this.outliers;
    }

    @Override
    public double[] getForecasts() {
        int index = 0;
        // Any non-negative confidence level asks for bounds and uses three slots per period; a
        // negative level gives one slot per period.
        int step = modelOptions.confidenceLevel >= 0 ? 3 : 1;
        double[] forecasts = new double[modelOptions.forecastingPeriods * step];

        for(int i = 0; i < modelOptions.forecastingPeriods; i++) {
            // Step i lands at the last update time plus (i+1) average intervals. With a last
            // update of 100 and an interval of 10, steps 0, 1 and 2 fall at 110, 120 and 130.
            long dt = model.getLastTimeUpdated() + (model.getAverageInterval()*(i+1));

            if(modelOptions.confidenceLevel >= 0) {
                double[] boundaries = model.boundsAt(dt, modelOptions.confidenceLevel);
                double atTime = model.forecastAt(dt);
                // Each triple is boundaries[1], forecast, boundaries[0], so period i occupies
                // slots 3i to 3i+2.
                forecasts[index] = boundaries[1];
                forecasts[index+1] = atTime;
                forecasts[index+2] = boundaries[0];

            } else {
                forecasts[index] = model.forecastAt(dt);
            }

            index += step;
        }

        return forecasts;
    }

    public boolean getTestDataUsedForTraining() { return testDataUsedForTraining; }

    public int getSeasonLength() { return seasonLength; }
    public double getSeasonStrength() { return seasonStrength; }
    public double getTrendStrength() { return trendStrength; }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Outliers are listed only by time index, for example [3,17], and not by value or bounds.
        builder.append("UnivariateForecastingModelContainer(").append("\n")
                .append("\tmodel=").append(model.getAlgorithm().toString()).append("\n")
                .append("\tseason_length=").append(getSeasonLength()).append("\n")
                .append("\tseason_strength=").append(getSeasonStrength()).append("\n")
                .append("\ttrend_strength=").append(getTrendStrength()).append("\n")
                .append("\taccuracyMetrics=").append(getAccuracyMetrics()).append("\n")
                .append("\toutliers=").append(outliers.stream().map(outlier -> String.valueOf(outlier.getTimeIndex())).collect(Collectors.joining(",", "[", "]")))
                .append("\n")
                .append(")");
        return builder.toString();
    }
}
