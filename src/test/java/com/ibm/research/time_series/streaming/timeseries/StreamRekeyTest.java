/*
 * Re-keys one stream fed in two batches into a multi-series stream, with groupBy giving one key
 * per value and toStreamMultiTimeSeries giving a map of keys per value.
 */
package com.ibm.research.time_series.streaming.timeseries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.util.HashMap;
import java.util.Map;

import static com.ibm.research.time_series.streaming.timeseries.StreamTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Re-keying one stream into a multi-series stream. */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class StreamRekeyTest {

    @Test
    void groupByAndSplit() {
        // Values go by parity to one key, so each tick appears once, in even or odd, across both
        // batches.
        assertEquals("even=2:2 4:4; odd=1:1 3:3 5:5",
                drainMulti(stream(ints(1, 1, 2, 2, 3, 3), ints(4, 4, 5, 5)).groupBy(v -> v % 2 == 0 ? "even" : "odd")));
        assertEquals("neg=1:-1 2:-2 3:-3; pos=1:1 2:2 3:3",
                drainMulti(stream(ints(1, 1, 2, 2), ints(3, 3)).toStreamMultiTimeSeries(v -> {
                    Map<String, Integer> m = new HashMap<>();
                    m.put("pos", v);
                    m.put("neg", -v);
                    return m;
                })));
    }
}
