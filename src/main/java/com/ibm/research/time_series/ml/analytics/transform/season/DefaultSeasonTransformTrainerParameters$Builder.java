/*
 * Mutable builder for DefaultSeasonTransformTrainerParameters whose package-visible fields start
 * at defaults and are read directly by the parameters constructor. Each setter validates its input
 * through UtilsAlgorithms before storing it, and converts minutes or days into milliseconds first,
 * so the checks see milliseconds. The static setParameters copies any parameters object into any
 * builder through the setter interface, converting milliseconds back to whole minutes and days.
 */
package com.ibm.research.time_series.ml.analytics.transform.season;

import com.ibm.research.time_series.ml.anomaly_detection.UtilsAlgorithms;

public final class DefaultSeasonTransformTrainerParameters$Builder
        implements SeasonTransformTrainerParametersBuilder<SeasonTransformTrainerParameters> {

    /* Default values */
    int minimumSampleSize = 9;
    /**
     * Defaults: 7200000 ms is two hours and 2419200000 ms is 28 days.
     */
    long minimumWindowWidth = 7200000L;
    String timeZone = "";
    long trainingWindow = 2419200000L;

    @Override
    public DefaultSeasonTransformTrainerParameters build() {
        // Field values are copied into the new object, so later setter calls do not change
        // parameters that were already built.
        return new DefaultSeasonTransformTrainerParameters(this);
    }

    @Override
    public DefaultSeasonTransformTrainerParameters$Builder setMinimumSampleSize(int minimumSampleSize) {
        UtilsAlgorithms.checkMinimumSampleSizeValue(minimumSampleSize);
        this.minimumSampleSize = minimumSampleSize;
        return this;
    }

    @Override
    public DefaultSeasonTransformTrainerParameters$Builder setMinimumWindowWidthMinutes(int minimumWindowWidthMinutes) {
        // 60000L makes the product a long: 90 minutes gives 5400000 ms.
        long millis = 60000L * minimumWindowWidthMinutes;
        UtilsAlgorithms.checkMinimumWindowWidthValue(millis);
        this.minimumWindowWidth = millis;
        return this;
    }

    @Override
    public DefaultSeasonTransformTrainerParameters$Builder setMaxSeasonalTrainingWindowDays(int maxSeasonalTrainingWindowDays) {
        // The long constant promotes the product to long, so 28 days gives 2419200000 ms, a value
        // larger than any int.
        long millis = maxSeasonalTrainingWindowDays * 86400000L;
        UtilsAlgorithms.checkTrainingWindow(millis);
        this.trainingWindow = millis;
        return this;
    }

    @Override
    public DefaultSeasonTransformTrainerParameters$Builder setSystemTimeZone(String timeZone) {
        UtilsAlgorithms.checkTimeZone(timeZone);
        this.timeZone = timeZone;
        return this;
    }

    @Override
    public DefaultSeasonTransformTrainerParameters$Builder setParameters(SeasonTransformTrainerParameters parameters) {
        // Shares the static copy logic with other builder implementations.
        setParameters(this, parameters);
        return this;
    }

    /**
     * Copies all values of the given parameters into the given builder.
     */
    public static final <B extends SeasonTransformTrainerParametersBuilder<?>, P extends SeasonTransformTrainerParameters> void setParameters(B builder,
            P parameters) {
        builder.setMinimumSampleSize(parameters.getMinimumSampleSize());
        // Integer division truncates: a width of 90500 ms becomes 1 minute, and a training window
        // of 36 hours becomes 1 day. A copy therefore keeps only whole minutes and whole days.
        builder.setMinimumWindowWidthMinutes((int) (parameters.getMinimumWindowWidth() / 60000L));
        builder.setMaxSeasonalTrainingWindowDays((int) (parameters.getSeasonalTrainingWindowSize() / 86400000L));
        // The zone is passed as its ID string so that it goes through the same validation as a
        // caller-supplied zone.
        builder.setSystemTimeZone(parameters.getSystemTimeZone().getID());
    }
}
