package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.functions.Interpolator;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import static com.ibm.research.time_series.streaming.timeseries.StreamTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Joins of two streams, each fed in two batches. */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class StreamJoinTest {

    static StreamTimeSeries<Integer> left() {
        return stream(ints(1, 1, 2, 2, 4, 4), ints(6, 6, 8, 8));
    }

    static StreamTimeSeries<Integer> right() {
        return stream(ints(2, 20, 3, 30, 4, 40, 5, 50), ints(6, 60, 7, 70, 9, 90));
    }

    @Test
    void joinsTwoStreams() {
        assertEquals("2:2|20 4:4|40 6:6|60", drain(left().innerJoin(right(), (l, r) -> l + "|" + r)));
        // a missing side is null; a tick past the other side's last one waits for its next value
        assertEquals("1:1|null 2:2|20 4:4|40 6:6|60 8:8|null", drain(left().leftJoin(right(), (l, r) -> l + "|" + r)));
        assertEquals("2:2|20 3:null|30 4:4|40 5:null|50 6:6|60 7:null|70", drain(left().rightJoin(right(), (l, r) -> l + "|" + r)));
        assertEquals("1:1|null 2:2|20 3:null|30 4:4|40 5:null|50 6:6|60 7:null|70 8:8|null", drain(left().fullJoin(right(), (l, r) -> l + "|" + r)));
        // a tick joined in one round is not joined again in the next
        assertEquals("1:1|null 2:2|20 3:3|null", drain(stream(ints(1, 1, 2, 2), ints(3, 3)).fullJoin(stream(ints(2, 20), ints(4, 40)), (l, r) -> l + "|" + r)));
        // the outer joins keep only the ticks without a match
        assertEquals("1:1|null 8:8|null", drain(left().leftOuterJoin(right(), (l, r) -> l + "|" + r)));
        assertEquals("3:null|30 5:null|50 7:null|70", drain(left().rightOuterJoin(right(), (l, r) -> l + "|" + r)));
        // the right values from 0 before to 2 after each left value equal to 2 or 6
        assertEquals("2:20 2:30 2:40 6:60 6:70", drain(left().intervalJoin(right(), l -> l == 2 || l == 6, 0, 2)));
    }

    @Test
    void interpolatedJoinsWaitForEnoughFutureValues() {
        // needs two later values: tick 5 waits for the second batch instead of being dropped
        Interpolator<Integer> nextOfTwo = new Interpolator<Integer>() {
            @Override public Integer interpolate(BoundTimeSeries<Integer> history, BoundTimeSeries<Integer> future, long tick) { return future.first().getValue(); }
            @Override public int getFutureSize() { return 2; }
        };
        assertEquals("5:10|50 10:10|100 30:30|300", drain(stream(ints(1, 1, 10, 10), ints(20, 20, 30, 30)).rightJoin(stream(ints(5, 50, 10, 100), ints(30, 300)), (l, r) -> l + "|" + r, nextOfTwo)));
        assertEquals("5:50|10 10:100|10 30:300|30", drain(stream(ints(5, 50, 10, 100), ints(30, 300)).leftJoin(stream(ints(1, 1, 10, 10), ints(20, 20, 30, 30)), (l, r) -> l + "|" + r, nextOfTwo)));
    }
}
