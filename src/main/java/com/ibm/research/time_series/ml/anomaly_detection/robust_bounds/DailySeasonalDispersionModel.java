package com.ibm.research.time_series.ml.anomaly_detection.robust_bounds;

import com.google.common.primitives.Floats;
import com.ibm.research.time_series.ml.analytics.transform.season.UtilsDate;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Serializable daily dispersion model.
 * 
 */
public final class DailySeasonalDispersionModel implements SeasonalDispersionModel {
    /**
     * Serialization version UID
     */
    private static final long serialVersionUID = -1945125613996920057L;
    /**
     * Each array holds one value per intraday bucket, and its length equals the number of buckets
     * in a day for bucketWidth. Values are kept at float precision, so the getters return
     * float-rounded doubles.
     */
    private final long bucketWidth;
    private final float[] expectedValues;
    private final float[] lowerRange;
    private final float[] upperRange;
    private final float[] min;
    private final float[] max;
    private final String tz;

    /**
     * Constructs a daily dispersion model from the boxed primitive (Double)
     * collections to use as range values.
     *
     * @param tz                 the time zone associated with the model; it
     *                           cannot be {@code null} or empty.
     * @param bucketWidth        the bucket duration, in milliseconds; it must be
     *                           positive.
     * @param expectedValues     the expected values of time series, intraday
     *                           periodized by bucket.
     * @param lowerRange         the lower bounds of the reference range for
     *                           threshold-based outlier detection, intraday
     *                           periodized by bucket.
     * @param upperRange         the upper bounds of the reference range for
     *                           threshold-based outlier detection, intraday
     *                           periodized by bucket.
     * @param min                the min values for the time series data, intraday
     *                           periodized by bucket.
     * @param max                the max values for the time series data, intraday
     *                           periodized by bucket.
     *
     * @throws IllegalArgumentException if the {@code bucketWidth} is not positive;
     *                                  if there are not 120 values in each of the
     *                                  collections for a bucketWidth of 720000
     *                                  (corresponding to 12 minutes duration);
     */
    public DailySeasonalDispersionModel(final String tz, final long bucketWidth,
            final List<Double> expectedValues, final List<Double> lowerRange,
            final List<Double> upperRange, final List<Double> min, final List<Double> max) {
        // Each Double is narrowed to float. Guava's Floats.toArray throws NullPointerException for
        // a null list or a null element. The resulting arrays are fresh, so this instance never
        // shares them with the caller.
        this(tz, bucketWidth, Floats.toArray(expectedValues), Floats.toArray(lowerRange), Floats.toArray(upperRange),
                Floats.toArray(min), Floats.toArray(max));
    }

    /**
     * Constructs a daily dispersion model from the Java primitive collections.
     *
     * @param tz                 the time zone associated with data point
     *                           timestamps; it cannot be {@code null} or empty.
     * @param bucketWidth        the bucket duration, in milliseconds; it must be
     *                           positive.
     * @param expectedValues     the expected values of time series, intraday
     *                           periodized by bucket.
     * @param lowerRange         the lower bounds of the reference range for
     *                           threshold-based outlier detection, intraday
     *                           periodized by bucket.
     * @param upperRange         the upper bounds of the reference range for
     *                           threshold-based outlier detection, intraday
     *                           periodized by bucket.
     *
     * @param min                the min values for the time series data, intraday
     *                           periodized by bucket.
     * @param max                the max values for the time series data, intraday
     *                           periodized by bucket.
     *
     * @throws IllegalArgumentException if:
     *                                  <ul>
     *                                  <li>the tz parameter is null or empty</li>
     *                                  <li>or the bucketWidth parameter is not
     *                                  positive</li>
     *                                  <li>or the expectedValues parameter
     *                                  collection length is not the number of
     *                                  intervals in a day</li>
     *                                  <li>or the lowerRange parameter
     *                                  collection length is not the number of
     *                                  intervals in a day</li>
     *                                  <li>or the upperRange parameter
     *                                  collection length is not the number of
     *                                  intervals in a day</li>
     *                                  <li>or the min parameter collection length
     *                                  is not the number of intervals in a day</li>
     *                                  <li>or the max parameter collection length
     *                                  is not the number of intervals in a day</li>
     *                                  </ul>
     *
     */
    private DailySeasonalDispersionModel(final String tz,
            final long bucketWidth, final float[] expectedValues,
            final float[] lowerRange, final float[] upperRange, final float[] min, final float[] max) {
        if (tz == null || tz.isEmpty()) {
            throw new IllegalArgumentException("The timezone cannot be null or empty");
        }

        // A zero or negative width would leave no meaningful bucket count, so it is rejected
        // before the count is computed.
        if (bucketWidth < 1) {
            throw new IllegalArgumentException(String.format("The bucket width must be positive, but got %d", bucketWidth));
        }

        // For example, a width of 720000 ms (12 minutes) gives 86,400,000 / 720,000 = 120 buckets.
        // Every array below must have exactly that length.
        final int intervalCount = UtilsDate.getIntervalsInDay(bucketWidth);

        if (expectedValues.length != intervalCount) {
            throw new IllegalArgumentException(String.format("Expected %d expected values, but got %d", intervalCount,
                    expectedValues.length));
        }

        if (lowerRange.length != intervalCount) {
            throw new IllegalArgumentException(
                    String.format("Expected %d expected lower range data points, but got %d", intervalCount, lowerRange.length));
        }

        if (upperRange.length != intervalCount) {
            throw new IllegalArgumentException(
                    String.format("Expected %d expected upper range data points, but got %d", intervalCount, upperRange.length));
        }

        if (min.length != intervalCount) {
            throw new IllegalArgumentException(
                    String.format("Expected %d expected min range data points, but got %d", intervalCount, min.length));
        }

        if (max.length != intervalCount) {
            throw new IllegalArgumentException(
                    String.format("Expected %d expected max range data points, but got %d", intervalCount, max.length));
        }

        // The arrays are stored without copying. This constructor is private and only receives
        // arrays freshly built by the public one.
        this.tz = tz;
        this.bucketWidth = bucketWidth;
        this.expectedValues = expectedValues;
        this.lowerRange = lowerRange;
        this.upperRange = upperRange;
        this.min = min;
        this.max = max;
    }

    @Override
    public final Double getExpectedValue(final long timestamp) {
        return this.getBucketValue(timestamp, this.expectedValues);
    }

    @Override
    public final Pair<Double, Double> getRange(final long timestamp) {
        // The pair is (lower, upper) for the timestamp's bucket.
        return Pair.of(this.getBucketValue(timestamp, this.lowerRange), this.getBucketValue(timestamp, this.upperRange));
    }

    @Override
    public final Pair<Double, Double> getMaxRange(final long timestamp) {
        // The pair is (min, max) for the timestamp's bucket.
        return Pair.of(this.getBucketValue(timestamp, this.min), this.getBucketValue(timestamp, this.max));
    }

    /**
     * Returns the intraday bucket zero based index for the timestamp. Buckets
     * start with 0.
     */
    private int getIntervalIndex(final long timestamp) {
        // The bucket is resolved in the model's time zone, so the same timestamp can fall into
        // different buckets under different zones.
        return UtilsDate.getIntervalInDay(this.tz, timestamp, this.bucketWidth);
    }

    /**
     * Returns the bucket value for the timestamp by using the provided collection
     * of values.
     */
    private Double getBucketValue(final long timestamp, final float[] values) {
        final int intervalIndex = this.getIntervalIndex(timestamp);

        // Relies on the interval index being below the bucket count checked in the constructor.
        // The float is widened back to double.
        return (double) values[intervalIndex];
    }
}
