/*
 * Checks the value and time summaries of string series, the console print of a series, and the
 * interpolators that fill a tick from its neighbours. The series helper builds bound series from
 * alternating ticks and values. describe runs on a lazy list series, while describeTime runs as a
 * reducer over bound series. Interpolators are called directly with a history series, a future
 * series and the target tick.
 */
package com.ibm.research.time_series.core.core_transforms.general;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.research.time_series.core.functions.Interpolator;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

class GeneralTest {

    /**
     * Even positions are ticks, given as any Number and narrowed to long, and odd positions are
     * String values. An odd count of arguments throws ArrayIndexOutOfBoundsException, and no
     * arguments give an empty series.
     */
    static BoundTimeSeries<String> series(Object... tickValues) {
        TSBuilder<String> b = Observations.newBuilder();
        for (int i = 0; i < tickValues.length; i += 2) {
            b.add(((Number) tickValues[i]).longValue(), (String) tickValues[i + 1]);
        }
        return b.result();
    }

    @Test
    void describeAndPrint() {
        // TimeSeries.list gives ticks 0 to 3 by position. "a" appears twice, so unique is 3 and
        // top is "a" with frequency 2.
        TimeSeries<String> ts = TimeSeries.list(List.of("a", "b", "a", "c"));
        Stats<String> stats = ts.describe();
        assertEquals(4, stats.count);
        assertEquals(3, stats.unique);
        assertEquals("a", stats.top);
        assertEquals(2, stats.frequency);
        assertEquals(0L, stats.first.getTimeTick());
        assertEquals("c", stats.last.getValue());
        assertTrue(stats.toString().contains("top:a"));
        // equal counts: the value seen first wins, even when the other reaches the count first
        assertEquals("a", TimeSeries.list(List.of("a", "b", "b", "a")).describe().top);

        // Ticks 0, 2 and 7 give gaps of 2 and 5, so the mean gap is (2 + 5) / 2 = 3.5.
        TimeStats time = series(0, "x", 2, "y", 7, "z").reduce(GeneralReducers.describeTime());
        assertEquals(2L, time.minInterArrivalTime());
        assertEquals(5L, time.maxInterArrivalTime);
        assertEquals(3.5, time.meanInterArrivalTime);
        assertEquals(0L, time.first);
        assertEquals(7L, time.last);

        // print writes to System.out, so the stream is swapped for a buffer and restored in
        // finally, so later output goes back to the console even if print throws.
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            series(5, "hello", 9, "world").toTimeSeries().print();
        } finally {
            System.setOut(saved);
        }
        assertTrue(out.toString().contains("hello") && out.toString().contains("world"), out.toString());
    }

    @Test
    void timeStatsOfShortSeriesHaveNoGaps() {
        // A single observation has no gap: the minimum is reported as 0 and the mean as NaN.
        TimeStats one = series(4, "x").reduce(GeneralReducers.describeTime());
        assertEquals(0L, one.minInterArrivalTime());
        assertTrue(Double.isNaN(one.meanInterArrivalTime));
        assertEquals(0, TimeSeries.<String>list(List.of()).describe().count);
    }

    @Test
    void interpolatorsPickNeighboursAndFallBack() {
        BoundTimeSeries<String> history = series(0, "h0", 4, "h4");
        BoundTimeSeries<String> future = series(8, "f8");
        BoundTimeSeries<String> none = series();

        // Tick 6 lies 2 from history tick 4 and 2 from future tick 8. At tick 7 the future is
        // nearer, 1 against 3. With no history, nearest uses the future, and with neither side it
        // returns the default.
        assertEquals("h4", GenericInterpolators.<String>nearest("d").interpolate(history, future, 6)); // tie: before wins
        assertEquals("f8", GenericInterpolators.<String>nearest("d").interpolate(history, future, 7));
        assertEquals("f8", GenericInterpolators.<String>nearest("d").interpolate(none, future, 1));
        assertEquals("d", GenericInterpolators.<String>nearest("d").interpolate(none, none, 1));
        assertEquals("f8", GenericInterpolators.<String>next("d").interpolate(history, future, 6));
        assertEquals("d", GenericInterpolators.<String>next("d").interpolate(history, none, 6));
        assertEquals("h4", GenericInterpolators.<String>prev().interpolate(history, future, 6));
        // prev takes no default, so with an empty history it returns null.
        assertNull(GenericInterpolators.<String>prev().interpolate(none, future, 6));
        assertEquals("v", GenericInterpolators.fill("v").interpolate(history, future, 6));
        assertNull(GenericInterpolators.<String>nullify().interpolate(history, future, 6));

        // History size 2 and future size 1: the function joins the first history value and the
        // last future value, giving "h0f8". With only one history observation the function is not
        // used, and the default "d" comes back.
        Interpolator<String> twoBack = GenericInterpolators.create((h, f, t) -> h.first().getValue() + f.last().getValue(), "d", 2, 1);
        assertEquals(2, twoBack.getHistorySize());
        assertEquals(1, twoBack.getFutureSize());
        assertEquals("h0f8", twoBack.interpolate(history, future, 6));
        assertEquals("d", twoBack.interpolate(series(4, "h4"), future, 6));
    }
}
