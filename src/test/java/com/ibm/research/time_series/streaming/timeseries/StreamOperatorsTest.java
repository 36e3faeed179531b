/*
 * Checks the per-observation operators (map, flatMap, flatMapObservation, filter, mapWithState,
 * combineDuplicateTimeTicks, a keyed split and a TRS change) on a stream fed in two batches, so
 * each operator must carry its work across the batch boundary. Sum is the state object for
 * mapWithState, and results are compared through the drain and drainMulti renderings.
 */
package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.State;
import com.ibm.research.time_series.core.utils.TRS;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.ibm.research.time_series.streaming.timeseries.StreamTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Per-observation operators on a stream fed in two batches. */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class StreamOperatorsTest {

    /**
     * Ticks 1 to 3 arrive in the first batch and 4 and 5 in the second.
     */
    static StreamTimeSeries<Integer> source() {
        return stream(ints(1, 1, 2, 2, 3, 3), ints(4, 4, 5, 5));
    }

    /** Sums the values it has seen. */
    static class Sum implements State<Integer, Observation<Integer>> {
        /**
         * sum starts at 0 and grows with every update, so get() after tick 3 gives 1+2+3 = 6.
         */
        int sum;
        @Override public Integer get() { return sum; }
        @Override public void update(Observation<Integer> input) { sum += input.getValue(); }
    }

    @Test
    void perObservationOperators() {
        assertEquals("1:10 2:20 3:30 4:40 5:50", drain(source().map(v -> v * 10)));
        // flatMap keeps the tick for both outputs, so each tick appears twice.
        assertEquals("1:1 1:-1 2:2 2:-2 3:3 3:-3 4:4 4:-4 5:5 5:-5", drain(source().flatMap(v -> Arrays.asList(v, -v))));
        assertEquals("2:1 3:2 4:3 5:4 6:5",
                drain(source().flatMapObservation(o -> Collections.singletonList(new Observation<>(o.getTimeTick() + 1, o.getValue())))));
        assertEquals("1:1 3:3 5:5", drain(source().filter(v -> v % 2 == 1)));
        // the state is kept across batches: each value is added to the sum of those before it
        assertEquals("1:1 2:3 3:6 4:10 5:15", drain(source().<Integer, Integer>mapWithState(Sum::new, (s, o) -> s.get() + o.getValue())));
        // Ticks (1,1), (1,2) and (2,3) combine into tick 1 with 1+2 = 3 and tick 2 with 3.
        assertEquals("1:3 2:3", drain(stream(ints(1, 1, 1, 2, 2, 3)).combineDuplicateTimeTicks(vs -> vs.stream().mapToInt(Integer::intValue).sum())));
        // a tick split over two batches is combined as one
        assertEquals("1:1 2:30 3:3", drain(stream(ints(1, 1, 2, 10), ints(2, 20, 3, 3)).combineDuplicateTimeTicks(vs -> vs.stream().mapToInt(Integer::intValue).sum())));

        // Each value maps to a single key by parity, so every tick lands in exactly one series.
        StreamMultiTimeSeries<String, Integer> keyed = source().toStreamMultiTimeSeries(v -> v % 2 == 0 ? Collections.singletonMap("even", v) : Collections.singletonMap("odd", v));
        assertEquals("even=2:even2 4:even4; odd=1:odd1 3:odd3 5:odd5", drainMulti(keyed.mapWithKey((k, v) -> k + v)));

        // ticks of seconds since 0 rebound to ticks of minutes since 0
        ZonedDateTime epoch = ZonedDateTime.of(1970, 1, 1, 0, 0, 0, 0, ZoneOffset.UTC);
        // Both reference systems start at the Unix epoch in UTC, one counting seconds and one
        // minutes.
        TRS seconds = TRS.of(Duration.ofSeconds(1), epoch), minutes = TRS.of(Duration.ofMinutes(1), epoch);
        StreamTimeSeries<Integer> bySeconds = StreamTimeSeries.reader(batches(ints(60, 1, 150, 2)), seconds);
        // Tick 60 is 60 s, one minute; tick 150 is 150 s, 2.5 minutes, and comes out as tick 2.
        assertEquals("1:1 2:2", drain(bySeconds.withTRS(minutes)));
    }
}
