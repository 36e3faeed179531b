package com.ibm.research.time_series.ml.anomaly_detection;

import java.time.DateTimeException;
import java.time.ZoneId;

/**
 * Checks of the settings shared by the anomaly detection algorithms, and derived values.
 */
public final class UtilsAlgorithms {

    private UtilsAlgorithms() {}

    /**
     * @param modelName the model name, which cannot be null or empty
     */
    public static final void checkModelName(final String modelName) {
        if (modelName == null || modelName.trim().isEmpty()) {
            throw new IllegalArgumentException("The model name cannot be null or empty");
        }
    }

    /**
     * @param retrainingInterval the retraining interval in milliseconds, which must be positive
     */
    public static final void checkRetrainingInterval(final long retrainingInterval) {
        if (retrainingInterval <= 0) {
            throw new IllegalArgumentException(String.format("The retraining interval must be positive, but got %d ms", retrainingInterval));
        }
    }

    /**
     * @param trainingWindow the training window in milliseconds, which must be positive
     */
    public static final void checkTrainingWindow(final long trainingWindow) {
        if (trainingWindow <= 0) {
            throw new IllegalArgumentException(String.format("The training window must be positive, but got %d ms", trainingWindow));
        }
    }

    /**
     * @param minimumSampleSize the minimum sample size, which must be at least 1
     */
    public static final void checkMinimumSampleSizeValue(final int minimumSampleSize) {
        if (minimumSampleSize < 1) {
            throw new IllegalArgumentException(String.format("The minimum sample size must be at least 1, but got %d", minimumSampleSize));
        }
    }

    /**
     * @param minimumWindowWidth the minimum window width in milliseconds, which must be positive
     */
    public static final void checkMinimumWindowWidthValue(final long minimumWindowWidth) {
        if (minimumWindowWidth <= 0) {
            throw new IllegalArgumentException(String.format("The minimum window width must be positive, but got %d ms", minimumWindowWidth));
        }
    }

    /**
     * @param timeZone a time zone id, or "default" (in any case) for the default time zone
     */
    public static final void checkTimeZone(final String timeZone) {
        if (timeZone == null) {
            throw new NullPointerException("The time zone cannot be null");
        }
        if (timeZone.equalsIgnoreCase("default")) {
            return;
        }
        try {
            ZoneId.of(timeZone);
        } catch (final DateTimeException e) {
            throw new IllegalArgumentException(String.format("Unknown time zone %s", timeZone), e);
        }
    }

    /**
     * Returns the number of intervals of a training window that must hold data to satisfy a data
     * availability threshold. For example, a window of one day with an interval of one hour and a
     * threshold of 50 percent gives 12.
     *
     * @param trainingWindow the training window in milliseconds
     * @param interval the interval (periodicity) of the data in milliseconds
     * @param dataAvailabilityThreshold the threshold, in percent
     * @return the minimum number of intervals with data
     */
    public static final int getDataAvailabilityThresholdIntervals(final long trainingWindow, final long interval, final double dataAvailabilityThreshold) {
        if (interval <= 0) {
            throw new IllegalArgumentException(String.format("The interval must be positive, but got %d ms", interval));
        }
        final long intervals = trainingWindow / interval;
        return (int) Math.max(0, Math.ceil(intervals * dataAvailabilityThreshold / 100.0));
    }
}
