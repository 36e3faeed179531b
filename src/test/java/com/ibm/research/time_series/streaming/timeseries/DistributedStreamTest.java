/*
 * Splits a grouped stream into partitions and checks that map, windowing and an inner join over
 * the partitions give the expected keyed output. keyed() builds six values in two batches and keys
 * them by value mod 3. A second case builds a distributed stream from two plain streams with
 * parallelize.
 */
package com.ibm.research.time_series.streaming.timeseries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.util.Arrays;

import static com.ibm.research.time_series.streaming.timeseries.StreamTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Partitioned and parallel streams. */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class DistributedStreamTest {

    static StreamMultiTimeSeries<String, Integer> keyed() {
        // Value v at tick v goes to "k" + v % 3: 3 and 6 to k0, 1 and 4 to k1, 2 and 5 to k2.
        return stream(ints(1, 1, 2, 2, 3, 3, 4, 4), ints(5, 5, 6, 6)).groupBy(v -> "k" + v % 3);
    }

    @Test
    void partitionAndParallelize() {
        // Two partitions give exactly two inner streams; the map over them must still give every
        // key its values times ten.
        DistributedStreamMultiTimeSeries<String, Integer> partitioned = keyed().partition(2, 0L);
        assertEquals(2, partitioned.streams.size());
        assertEquals("k0=3:30 6:60; k1=1:10 4:40; k2=2:20 5:50", drainMulti(partitioned.map(v -> v * 10)));

        // the windows are cut and reduced within each partition
        assertEquals("k0=3:9; k1=1:5; k2=2:7", drainMulti(keyed().partition(3, 0L).segment(2, 2).transform(StreamWindowTest.SUM)));

        // a partitioned stream joined with a stream that is not partitioned
        assertEquals("k0=3:6 6:12; k1=1:2 4:8; k2=2:4 5:10", drainMulti(keyed().partition(2, 0L).innerJoin(keyed(), (l, r) -> l + r)));

        // The two plain streams hold ticks 1, 2 and 3 together, and after negating all three come
        // out under key 1.
        DistributedStreamMultiTimeSeries<Integer, Integer> parallel = StreamMultiTimeSeries.parallelize(Arrays.asList(
                stream(ints(1, 1, 2, 2)).stream, stream(ints(3, 3)).stream));
        assertEquals("1=1:-1 2:-2 3:-3", drainMulti(parallel.map(v -> -v)));
    }
}
