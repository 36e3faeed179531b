/*
 * Tests resample and fillna on streams fed in several batches, so interpolation must use readings
 * kept from earlier batches. LINEAR interpolates between the last history reading and the first
 * future one, and fillna is checked with it, with a constant and with a previous-value
 * interpolator for NaN. A last case resamples with a rounding duration, which needs a TRS on the
 * stream, and without one expects TSException.
 */
package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators;
import com.ibm.research.time_series.core.exceptions.TSException;
import com.ibm.research.time_series.core.functions.Interpolator;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.TRS;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import static com.ibm.research.time_series.streaming.timeseries.StreamTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** Resample and fillna on a stream. */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class StreamResampleTest {

    /**
     * Weights the gap by distance: tick 25 between (20, 20.0) and (30, 40.0) gives 20 + 20 * 5 /
     * 10 = 30.0.
     */
    static final Interpolator<Double> LINEAR = (history, future, tick) -> {
        Observation<Double> before = history.last(), after = future.first();
        return before.getValue() + (after.getValue() - before.getValue()) * (tick - before.getTimeTick()) / (after.getTimeTick() - before.getTimeTick());
    };

    @Test
    void resampleAndFillna() throws TSException {
        // the grid continues across batches; the last reading is kept as history for the next one
        assertEquals("0:0.0 5:5.0 10:10.0 15:15.0 20:20.0 25:30.0 30:40.0",
                drain(stream(dbls(0, 0.0, 10, 10.0, 20, 20.0), dbls(30, 40.0)).resample(5, LINEAR)));

        // Tick 2 is filled from 1.0 and 3.0 in its batch; tick 4 needs 5.0 from the next batch and
        // gets 4.0.
        assertEquals("1:1.0 2:2.0 3:3.0 4:4.0 5:5.0 6:6.0", drain(stream(dbls(1, 1.0, 2, null, 3, 3.0), dbls(4, null, 5, 5.0), dbls(6, 6.0)).fillna(LINEAR)));
        // A constant fill replaces the null at tick 2 with 0.0.
        assertEquals("1:1.0 2:0.0 3:3.0", drain(stream(dbls(1, 1.0, 2, null, 3, 3.0)).fillna(0.0)));
        // Passing NaN as the missing marker makes it count as missing, and prev() fills tick 2
        // with 1.0 from tick 1.
        assertEquals("1:1.0 2:1.0 3:3.0", drain(stream(dbls(1, 1.0, 2, Double.NaN, 3, 3.0)).fillna(GenericInterpolators.prev(), Double.NaN)));

        // with a rounding duration the grid starts at the reading's time rounded down, here 00:01:00
        ZonedDateTime midnight = ZonedDateTime.of(2020, 1, 1, 0, 0, 0, 0, ZoneOffset.UTC);
        // Ticks count seconds after midnight, so 70 is 00:01:10.
        StreamTimeSeries<Double> bySeconds = StreamTimeSeries.reader(batches(dbls(70, 7.0, 90, 9.0, 130, 13.0)), TRS.of(Duration.ofSeconds(1), midnight));
        // The grid runs 60, 80, 100, 120 in steps of 20: 60 has no earlier reading and gets -1.0,
        // 80 takes 7.0 from 70, 100 and 120 take 9.0 from 90, and 140 would pass the last reading
        // at 130.
        assertEquals("60:-1.0 80:7.0 100:9.0 120:9.0", drain(bySeconds.resample(20, GenericInterpolators.prev(-1.0), Duration.ofMinutes(1))));
        // which needs a trs
        assertThrows(TSException.class, () -> stream(dbls(0, 0.0)).resample(5, LINEAR, Duration.ofMinutes(1)));
    }
}
