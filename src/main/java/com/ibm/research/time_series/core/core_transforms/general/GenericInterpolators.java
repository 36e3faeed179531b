package com.ibm.research.time_series.core.core_transforms.general;

import com.ibm.research.time_series.core.functions.Interpolator;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;

/**
 * Interpolators that work on any value type: they copy a neighbouring value or a constant
 * instead of computing a new one.
 */
public class GenericInterpolators {

    /**
     * Every missing value becomes null.
     */
    public static <T> Interpolator<T> nullify() {
        return (history, future, timeTick) -> null;
    }

    /**
     * Every missing value becomes value.
     */
    public static <T> Interpolator<T> fill(T value) {
        return (history, future, timeTick) -> value;
    }

    /**
     * The value of the closest observation before or after the tick; on a tie the one before wins.
     * defaultValue when there is no observation on either side.
     */
    public static <T> Interpolator<T> nearest(T defaultValue) {
        return (history, future, timeTick) -> {
            if (history.isEmpty() && future.isEmpty()) {
                return defaultValue;
            }
            if (history.isEmpty()) {
                return future.first().getValue();
            }
            if (future.isEmpty()) {
                return history.last().getValue();
            }
            long before = timeTick - history.last().getTimeTick();
            long after = future.first().getTimeTick() - timeTick;
            return before <= after ? history.last().getValue() : future.first().getValue();
        };
    }

    /**
     * The value of the first observation after the tick, or fallback if there is none.
     */
    public static <T> Interpolator<T> next(T fallback) {
        return (history, future, timeTick) -> future.isEmpty() ? fallback : future.first().getValue();
    }

    /**
     * The value of the last observation before the tick, or fallback if there is none.
     */
    public static <T> Interpolator<T> prev(T fallback) {
        return (history, future, timeTick) -> history.isEmpty() ? fallback : history.last().getValue();
    }

    /**
     * prev with null as fallback.
     */
    public static <T> Interpolator<T> prev() {
        return prev(null);
    }

    /**
     * Runs interpolator with historySize observations before and futureSize after the tick; when
     * fewer than that are available, defaultValue is used instead.
     */
    public static <T> Interpolator<T> create(Interpolator<T> interpolator, T defaultValue, int historySize, int futureSize) {
        return new Interpolator<T>() {
            @Override
            public T interpolate(BoundTimeSeries<T> history, BoundTimeSeries<T> future, long timeTick) {
                if (history.size() < historySize || future.size() < futureSize) {
                    return defaultValue;
                }
                return interpolator.interpolate(history, future, timeTick);
            }

            @Override
            public int getHistorySize() {
                return historySize;
            }

            @Override
            public int getFutureSize() {
                return futureSize;
            }
        };
    }
}
