/*
 * Tests the segmentation transformers by cutting small series into segments and checking where
 * each segment starts. Gap-based thresholds are tested on a series of fixed values where only the
 * tick spacing varies. Regression is tested on numeric series that bend or spike, and the
 * change-point detectors on a series that jumps to a new level. The two helpers build the input
 * series and pull the start ticks out of the result.
 */
package com.ibm.research.time_series.transforms.transformers.segmentation;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.transforms.transformers.math.containers.ModelBasedSegment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.math3.stat.regression.SimpleRegression;
import org.junit.jupiter.api.Test;

import static com.ibm.research.time_series.transforms.TestSeries.*;
import static org.junit.jupiter.api.Assertions.*;

class SegmentationTransformersTest {

    /**
     * Every value is "x", so only the spacing of the ticks can drive segmentation.
     */
    static TimeSeries<String> atTicks(long... ticks) {
        TSBuilder<String> builder = Observations.newBuilder();
        for (long tick : ticks) {
            builder.add(tick, "x");
        }
        return builder.result().toTimeSeries();
    }

    /**
     * Reduces a segmented series to the tick each segment is stamped with, which the tests compare
     * against the expected split points.
     */
    static <T> List<Long> starts(TimeSeries<Segment<T>> segments) {
        return segments.materialize().stream().map(Observation::getTimeTick).collect(Collectors.toList());
    }

    @Test
    void staticAndDynamicThresholdSplitOnGaps() {
        TimeSeries<String> ts = atTicks(0, 10, 20, 30, 31, 32, 33, 60);
        // The gaps are 10, 10, 10, 1, 1, 1 and 27, so each gap above 5 opens a segment at 0, 10,
        // 20, 30 and 60.
        assertEquals(Arrays.asList(0L, 10L, 20L, 30L, 60L), starts(ts.toSegments(SegmentationTransformers.staticThreshold(5))));
        // the gaps of 10 are usual at first, the gap of 27 is not once the gaps have shrunk to 1
        assertEquals(Arrays.asList(0L, 60L), starts(ts.toSegments(SegmentationTransformers.dynamicThreshold(3.0, 0.5, 2))));
        // With the last argument raised to 30, no split happens at all, not even at the gap of 27.
        assertEquals(Arrays.asList(0L), starts(ts.toSegments(SegmentationTransformers.dynamicThreshold(3.0, 0.5, 30))));
        // The segment starting at 30 holds ticks 30 to 33, which is four observations.
        assertEquals(4, ts.toSegments(SegmentationTransformers.staticThreshold(5)).materialize(30, 33).first().getValue().size());
    }

    @Test
    void regressionSplitsWhereTheLineBends() {
        TimeSeries<Double> ts = doubles(0, 1, 2, 3, 4, 3, 2, 1, 0);
        List<Segment<Double>> segments = ts.toSegments(SegmentationTransformers.regression(0.1, 0, false, true)).materialize()
                .stream().map(Observation::getValue).collect(Collectors.toList());
        assertEquals(2, segments.size());
        assertEquals(4, segments.get(1).start);
        assertEquals(8, segments.get(1).end);
        // Values 4, 3, 2, 1 and 0 on ticks 4 to 8 give y = 8 - x on absolute ticks, so the
        // asserted intercept of 4 fits a line whose x counts from the segment start.
        SimpleRegression second = ((ModelBasedSegment<SimpleRegression, Double>) segments.get(1)).model();
        assertEquals(-1.0, second.getSlope(), 1e-12);
        assertEquals(4.0, second.getIntercept(), 1e-12);

        TimeSeries<Double> outlier = doubles(0, 1, 2, 3, 9, 5, 6, 7, 8, 9, 10, 11);
        int strict = starts(outlier.toSegments(SegmentationTransformers.regression(1.0, 0, false, true))).size();
        // The 9 at index 4 breaks the line that runs from 0 to 11. With a second argument of 5 the
        // series stays one segment, while 0 makes it split.
        assertEquals(1, starts(outlier.toSegments(SegmentationTransformers.regression(1.0, 5, false, true))).size());
        assertTrue(strict > 1);
    }

    @Test
    void changePointsSplitAtLevelShift() {
        TimeSeries<Double> ts = doubles(1, 1.1, 0.9, 1, 1.05, 10, 10.1, 9.9, 10);
        // The level jumps from about 1 to about 10 between ticks 4 and 5, so both detectors start
        // a second segment at 5.
        assertEquals(Arrays.asList(0L, 5L), starts(ts.toSegments(SegmentationTransformers.statisticalChangePoint(3, 3.0))));
        assertEquals(Arrays.asList(0L, 5L), starts(ts.toSegments(SegmentationTransformers.cusum(5.0))));
        // With a threshold of 100, the same shift leaves a single segment.
        assertEquals(Arrays.asList(0L), starts(ts.toSegments(SegmentationTransformers.cusum(100.0))));
    }
}
