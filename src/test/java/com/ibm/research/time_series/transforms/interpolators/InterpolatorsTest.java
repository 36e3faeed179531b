/*
 * Checks the linear and cubic interpolators, both when resampling small double series onto a finer
 * tick grid and when filling their null values.
 */
package com.ibm.research.time_series.transforms.interpolators;

import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static com.ibm.research.time_series.transforms.TestSeries.values;
import static org.junit.jupiter.api.Assertions.*;

class InterpolatorsTest {

    /**
     * Ticks and values are paired by index, and a value may be null to mark a gap.
     */
    static TimeSeries<Double> series(long[] ticks, Double... values) {
        TSBuilder<Double> builder = Observations.newBuilder();
        for (int i = 0; i < ticks.length; i++) {
            builder.add(ticks[i], values[i]);
        }
        return builder.result().toTimeSeries();
    }

    @Test
    void linearFillsResampledTicksAndMissingValues() {
        TimeSeries<Double> ts = series(new long[]{0, 10, 20}, 0.0, 10.0, 40.0);
        // Resampling every 5 ticks interpolates between neighbours; for example, tick 15 lies
        // halfway from 10.0 to 40.0 and gives 25.0.
        assertEquals(Arrays.asList(0.0, 5.0, 10.0, 25.0, 40.0), values(ts.resample(5, Interpolators.linear(-1.0, 1, 1))));
        TimeSeries<Double> gaps = series(new long[]{0, 1, 2, 3}, 0.0, null, 20.0, null);
        // The gap at tick 1 lies between 0.0 and 20.0 and becomes 10.0. Tick 3 has no point after
        // it, so it gets -1.0, the first argument.
        assertEquals(Arrays.asList(0.0, 10.0, 20.0, -1.0), values(gaps.fillna(Interpolators.linear(-1.0, 1, 1))));
    }

    @Test
    void cubicFollowsCurveFromThePointsThatAreThere() {
        TimeSeries<Double> ts = series(new long[]{0, 2, 4, 6, 8}, 0.0, 4.0, 16.0, 36.0, 64.0);
        List<Double> resampled = values(ts.resample(1, Interpolators.cubic(-1.0, 2, 2)));
        assertEquals(9, resampled.size());
        // one point before tick 1 and one after tick 7: the spline runs through the three there
        assertEquals(Arrays.asList(1.25, 49.25), Arrays.asList(resampled.get(1), resampled.get(7)));
        // Ticks 3 and 5 have two stored points on each side, so their values track the squares 9
        // and 25 closely.
        assertEquals(9.0, resampled.get(3), 0.5);
        assertEquals(25.0, resampled.get(5), 0.5);
        // Tick 6 is a stored point, so its value comes back exactly.
        assertEquals(36.0, resampled.get(6));
    }
}
