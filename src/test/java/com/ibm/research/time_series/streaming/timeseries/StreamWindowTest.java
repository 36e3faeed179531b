package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.core_transforms.map.MapTransformers;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.streaming.utils.PythonConnector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.util.Arrays;
import java.util.HashSet;

import static com.ibm.research.time_series.streaming.timeseries.StreamTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Windows of a stream, each reduced to one value. */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class StreamWindowTest {

    static final UnaryReducer<Integer, Integer> SUM = new UnaryReducer<Integer, Integer>() {
        @Override
        public Integer reduceSegment(Segment<Integer> segment) {
            return segment.stream().mapToInt(Observation::getValue).sum();
        }
    };

    /** Ticks 0-4 and 10-14 in two batches, each value equal to its tick. */
    static StreamTimeSeries<Integer> source() {
        return stream(ints(0, 0, 1, 1, 2, 2, 3, 3, 4, 4), ints(10, 10, 11, 11, 12, 12, 13, 13, 14, 14));
    }

    @Test
    void windowsReducedToValues() {
        // count windows run across batches; the last, incomplete one is held back
        assertEquals("0:3 3:17 11:36", drain(source().segment(3, 3).transform(SUM)));
        assertEquals("0:10", drain(source().segmentByTime(5, 5).transform(SUM)));
        assertEquals("11:33", drain(source().segmentByAnchor(v -> v == 11, 1, 1).transform(SUM)));
        assertEquals("0:10", drain(source().segmentBySilence(3).transform(SUM)));
        // a clock of 2 ticks (the mean gap of 1 rounded up to a given rate), aligned to the first tick
        assertEquals("0:1 2:5 4:4 10:21 12:25", drain(source().segmentByAutoClockTime(3, new HashSet<>(Arrays.asList(2L, 5L)), 1.0).transform(SUM)));

        assertEquals("0:10", drain(PythonConnector.segmentByTime(source(), 5.9, 5.2).transform(SUM)));
        assertEquals("0:20", drain(PythonConnector.segmentBySilence(source(), 3.5).transformSegments(MapTransformers.unaryMap(v -> v * 2)).transform(SUM)));
        assertEquals("hi=11:33", drainMulti(PythonConnector.segmentByAnchor(source().groupBy(v -> v < 10 ? "lo" : "hi"), v -> v == 11, 1.9, 1.2).transform(SUM)));
    }
}
