package com.ibm.research.time_series.ml.analytics.transform.season.model;

import com.ibm.research.time_series.ml.analytics.transform.season.UtilsDate;

import java.util.Arrays;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A daily seasonal model holding one expected value per intraday bucket and a standard deviation of
 * one everywhere.
 */
public final class DailySeasonalModelWithStdDevOne implements DailySeasonalModel {

    private static final long serialVersionUID = -7426000367389616049L;

    private final String tz;
    private final long bucketWidth;
    private final double[] expectedValues;

    /**
     * @param tz the time zone id in which buckets are determined
     * @param bucketWidth the bucket width in milliseconds
     * @param expectedValues one expected value per bucket of the day
     */
    public DailySeasonalModelWithStdDevOne(final String tz, final long bucketWidth, final double[] expectedValues) {
        if (tz == null || tz.isEmpty()) {
            throw new IllegalArgumentException("The timezone cannot be null or empty");
        }
        if (bucketWidth < 1) {
            throw new IllegalArgumentException(String.format("The bucket width must be positive, but got %d", bucketWidth));
        }
        final int intervalCount = UtilsDate.getIntervalsInDay(bucketWidth);
        if (expectedValues == null || expectedValues.length != intervalCount) {
            throw new IllegalArgumentException(String.format("Expected %d expected values, but got %s", intervalCount,
                    expectedValues == null ? "null" : String.valueOf(expectedValues.length)));
        }
        this.tz = tz;
        this.bucketWidth = bucketWidth;
        this.expectedValues = expectedValues.clone();
    }

    /**
     * Combines two models of the same time zone and bucket width: the expected values add up, as
     * when {@code b} was trained on the residuals of {@code a}.
     */
    public static final DailySeasonalModelWithStdDevOne combine(final DailySeasonalModelWithStdDevOne a, final DailySeasonalModelWithStdDevOne b) {
        if (!a.tz.equals(b.tz) || a.bucketWidth != b.bucketWidth) {
            throw new IllegalArgumentException(String.format("Cannot combine daily models of time zones %s and %s with bucket widths %d and %d",
                    a.tz, b.tz, a.bucketWidth, b.bucketWidth));
        }
        final double[] sum = new double[a.expectedValues.length];
        for (int i = 0; i < sum.length; i++) {
            sum[i] = a.expectedValues[i] + b.expectedValues[i];
        }
        return new DailySeasonalModelWithStdDevOne(a.tz, a.bucketWidth, sum);
    }

    @Override
    public Double getStandardDeviation(final long timestamp) {
        return 1.0;
    }

    @Override
    public Double getExpectedValue(final long timestamp) {
        return expectedValues[UtilsDate.getIntervalInDay(tz, timestamp, bucketWidth)];
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof DailySeasonalModelWithStdDevOne)) {
            return false;
        }
        final DailySeasonalModelWithStdDevOne other = (DailySeasonalModelWithStdDevOne) o;
        return new EqualsBuilder().append(tz, other.tz).append(bucketWidth, other.bucketWidth)
                .append(expectedValues, other.expectedValues).build();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(tz).append(bucketWidth).append(expectedValues).build();
    }

    @Override
    public String toString() {
        return String.format("%s[tz=%s, bucketWidth=%d, expectedValues=%s]", DailySeasonalModelWithStdDevOne.class.getSimpleName(), tz,
                bucketWidth, Arrays.toString(expectedValues));
    }
}
