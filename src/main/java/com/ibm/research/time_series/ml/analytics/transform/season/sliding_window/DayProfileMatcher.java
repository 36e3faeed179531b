package com.ibm.research.time_series.ml.analytics.transform.season.sliding_window;

import com.ibm.research.time_series.ml.analytics.transform.season.UtilsDate;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Decides which timestamps belong to a day profile (by their day of the week in a time zone) and
 * into which intraday bucket they fall.
 */
public final class DayProfileMatcher implements Serializable {

    private static final long serialVersionUID = 2383036227001582812L;

    private final String tz;
    private final Set<Integer> days;
    private final long bucketWidth;
    private final int bucketCount;

    /**
     * @param tz the time zone id in which days and buckets are determined
     * @param days the days of the week (1 for Monday to 7 for Sunday) of the profile
     * @param bucketWidth the bucket width in milliseconds, which must divide a day evenly
     */
    public DayProfileMatcher(final String tz, final Set<Integer> days, final long bucketWidth) {
        if (tz == null || tz.isEmpty()) {
            throw new IllegalArgumentException("The timezone cannot be null or empty");
        }
        if (days == null || days.isEmpty()) {
            throw new IllegalArgumentException("The days cannot be null or empty");
        }
        if (bucketWidth < 1) {
            throw new IllegalArgumentException(String.format("The bucket width must be positive, but got %d", bucketWidth));
        }
        this.tz = tz;
        this.days = Collections.unmodifiableSet(new HashSet<>(days));
        this.bucketWidth = bucketWidth;
        this.bucketCount = UtilsDate.getIntervalsInDay(bucketWidth);
    }

    /**
     * @param timestamp a timestamp in milliseconds since the epoch
     * @return true if the timestamp falls on one of the profile's days
     */
    public boolean matches(final long timestamp) {
        return days.contains(UtilsDate.getDayOfWeek(tz, timestamp));
    }

    /**
     * @param timestamp a timestamp in milliseconds since the epoch
     * @return the zero based intraday bucket of the timestamp
     */
    public int getBucket(final long timestamp) {
        return UtilsDate.getIntervalInDay(tz, timestamp, bucketWidth);
    }

    public int getBucketCount() {
        return bucketCount;
    }
}
