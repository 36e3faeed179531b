/*
 * Judges at training time whether a series is long enough and has enough data. One pass finds the
 * first and last ticks with valid values, and if they lie closer together than the range threshold
 * the result is null. Otherwise UtilsDate.getDAInfo checks availability in fixed intervals over
 * that span and returns three flags. The outcome is a plain pass-through, a
 * PassThroughWithDAInfoTransform recording which of the weekday and weekend flags is set, or null.
 */
package com.ibm.research.time_series.ml.analytics.transform.filter;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.transform.PassThroughTransform;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.TransformTrainer;
import com.ibm.research.time_series.ml.analytics.transform.da.PassThroughWithDAInfoTransform;
import com.ibm.research.time_series.ml.analytics.transform.season.UtilsDate;
import com.ibm.research.time_series.ml.data.TimeRange;

import org.apache.commons.lang3.tuple.Triple;
import org.joda.time.DateTimeZone;

/**
 * Checks for:
 * <ol>
 * <li>data availability: if a fine-grained data availability threshold is satisfied</li>
 * <li>length of data: if there is a sufficient range of valid values.</li>
 * </ol> 
 *
 */
public class FineGrainedDataAvailabilityAndRangeFilter extends TransformTrainer<Observation<Double>, Observation<Double>> {

    /**
     * The zone passed to UtilsDate.getDAInfo is always UTC rather than the JVM default.
     */
    private static final DateTimeZone timeZone = DateTimeZone.UTC;

    private final float daThreshold;
    private final int intervalMinutes;
    private final long rangeThreshold;

    public FineGrainedDataAvailabilityAndRangeFilter(long daIntervalMillis, long rangeThresholdMillis, float overallDAThresholdPercent) {
        if (daIntervalMillis < 0) {
            throw new IllegalArgumentException(String.format("The intervalMillis must be non-negative, but got %d", daIntervalMillis));
        }
        if (rangeThresholdMillis < 0) {
            throw new IllegalArgumentException(String.format("The range threshold must be non-negative, but got %d", rangeThresholdMillis));
        }
        if (overallDAThresholdPercent < 0.0f || overallDAThresholdPercent > 100.0f) {
            throw new IllegalArgumentException(String.format("The overall DA threshold must be within [0,100], but got %f", overallDAThresholdPercent));
        }
        // Integer division truncates to whole minutes, so 90000 ms gives 1 and anything under
        // 60000 ms gives 0.
        this.intervalMinutes = (int) (daIntervalMillis / 60000L);
        // The percentage becomes a fraction, for example 80 becomes 0.8.
        this.daThreshold = 0.01F * overallDAThresholdPercent;
        this.rangeThreshold = rangeThresholdMillis;
    }

    @Override
    public final PointwiseTransform<Observation<Double>, Observation<Double>> train(Iterable<Observation<Double>> data) {
        if (data == null) {
            throw new NullPointerException("The data cannot be null");
        }
        // first and last tick with valid value
        long first = -1, last = -1;
        for (Observation<Double> obs : data) {
            if (!UtilsMath.isMissingValue(obs.getValue())) {
                // The value -1 marks that no valid tick has been seen yet. last is updated on
                // every valid value, so it ends at the tick of the final valid value in iteration
                // order.
                if (first == -1) {
                    first = obs.getTimeTick();
                }
                last = obs.getTimeTick();
            }
        }
        // With no valid values both ticks stay -1 and the span is 0, so any positive threshold
        // returns null.
        if (last - first < rangeThreshold) {
            return null;
        }
        Triple<Boolean, Boolean, Boolean> daInfo = UtilsDate.getDAInfo(data, new TimeRange(first, last), intervalMinutes, daThreshold, 0.33f, 0.5f, timeZone);
        boolean hasSufficientShortTermOverallDA = daInfo.getLeft();
        boolean hasSufficientShortTermWeekdayDA = daInfo.getMiddle();
        boolean hasSufficientShortTermWeekendDA = daInfo.getRight();
        // Enough overall availability, or enough on both weekdays and weekends, passes as a plain
        // pass-through; one of the two alone passes with the flags attached.
        if (hasSufficientShortTermOverallDA || (hasSufficientShortTermWeekdayDA && hasSufficientShortTermWeekendDA)) {
            return new PassThroughTransform<Observation<Double>>();
        } else if (hasSufficientShortTermWeekdayDA || hasSufficientShortTermWeekendDA) {
            return new PassThroughWithDAInfoTransform(hasSufficientShortTermWeekdayDA, hasSufficientShortTermWeekendDA);
        } else {
            return null;
        }
    }

}
