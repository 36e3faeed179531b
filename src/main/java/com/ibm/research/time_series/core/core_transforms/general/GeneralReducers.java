/*
 * Builds reducers that summarize one segment. describeTime yields only tick statistics, while
 * describe also counts distinct values, finds the most frequent value and keeps the end
 * observations. Both rely on timeStats, which walks the segment once to measure the gaps between
 * consecutive ticks.
 */
package com.ibm.research.time_series.core.core_transforms.general;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reducers that work on series of any value type.
 */
public class GeneralReducers {

    /**
     * Summarizes the time ticks of a series (see TimeStats).
     */
    public static <T> UnaryReducer<T, TimeStats> describeTime() {
        return new UnaryReducer<T, TimeStats>() {
            private static final long serialVersionUID = 6412530167361880126L;

            @Override
            public TimeStats reduceSegment(Segment<T> segment) {
                return timeStats(segment);
            }
        };
    }

    /**
     * Summarizes the values and the time ticks of a series (see Stats). top is the most frequent
     * value; among equally frequent values, the one seen first wins.
     */
    public static <T> UnaryReducer<T, Stats<T>> describe() {
        return new UnaryReducer<T, Stats<T>>() {
            private static final long serialVersionUID = -1722096384712306335L;

            @Override
            public Stats<T> reduceSegment(Segment<T> segment) {
                Map<T, Long> frequencies = new LinkedHashMap<>();
                T top = null;
                long frequency = 0;
                for (Observation<T> observation : segment) {
                    // merge returns the value's updated count, so frequency ends as the highest
                    // count of any value; an empty segment leaves it at 0.
                    long f = frequencies.merge(observation.getValue(), 1L, Long::sum);
                    if (f > frequency) {
                        frequency = f;
                    }
                }
                // A second pass takes the first key in insertion order whose count equals the
                // maximum, so ties go to the value seen first: values a, b, b, a give a=2, b=2 and
                // top a. With no entries, top stays null.
                for (Map.Entry<T, Long> entry : frequencies.entrySet()) {
                    if (entry.getValue() == frequency) {
                        top = entry.getKey();
                        break;
                    }
                }
                Observation<T> first = segment.isEmpty() ? null : segment.first();
                Observation<T> last = segment.isEmpty() ? null : segment.last();
                return new Stats<>(timeStats(segment), segment.size(), frequencies.size(), top, frequency, first, last);
            }
        };
    }

    private static <T> TimeStats timeStats(Segment<T> segment) {
        // With fewer than two observations there is no gap to measure. The tick is 0 for an empty
        // segment, and otherwise the single tick serves as both first and last.
        if (segment.size() < 2) {
            long tick = segment.isEmpty() ? 0 : segment.first().getTimeTick();
            return new TimeStats(segment.size(), tick, tick, 0, 0, Double.NaN);
        }
        // Starting at Long.MAX_VALUE lets the first gap replace it.
        long min = Long.MAX_VALUE;
        long max = 0;
        // null marks the first observation, which has no predecessor and so adds no gap.
        Long previous = null;
        for (Observation<T> observation : segment) {
            if (previous != null) {
                long gap = observation.getTimeTick() - previous;
                min = Math.min(min, gap);
                max = Math.max(max, gap);
            }
            previous = observation.getTimeTick();
        }
        long first = segment.first().getTimeTick();
        long last = segment.last().getTimeTick();
        // The mean gap is the span divided by the number of gaps, and the cast keeps the fraction:
        // ticks 0, 2, 7 give min 2, max 5 and mean 7 / 2 = 3.5.
        return new TimeStats(segment.size(), first, last, min, max, (double) (last - first) / (segment.size() - 1));
    }
}
