/*
 * Checks the distance reducers on small series with known answers. Dynamic time warping runs in
 * its unconstrained, Sakoe-Chiba, Itakura parallelogram and non-warped forms. Damerau-Levenshtein
 * distance runs with unit and uneven edit costs, with and without an alignment. Shape-based
 * distance runs with and without the shifted series. Each case compares two series through
 * TimeSeries.reduce with a reducer from DistanceReducers.
 */
package com.ibm.research.time_series.transforms.reducers.distance;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.transforms.reducers.distance.dl.algorithm.DLPair;
import com.ibm.research.time_series.transforms.reducers.distance.dl.algorithm.IMatcher;
import com.ibm.research.time_series.transforms.reducers.distance.dtw.algorithm.IObjectDistanceCalculator;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static com.ibm.research.time_series.transforms.TestSeries.*;
import static org.junit.jupiter.api.Assertions.*;

class DistanceReducersTest {

    /**
     * The cost of matching two observations is the absolute difference of their values.
     */
    static final IObjectDistanceCalculator<Observation<Double>> ABS = (a, b) -> Math.abs(a.getValue() - b.getValue());

    /**
     * Every edit costs 1, so a Damerau-Levenshtein result counts edits.
     */
    static final IMatcher<Character> UNIT = new IMatcher<Character>() {
        public boolean match(Character a, Character b) { return a.equals(b); }
        public double getInsertCost(List<Character> window) { return 1; }
        public double getDeleteCost(List<Character> window) { return 1; }
        public double getSubstituteCost(List<Character> window) { return 1; }
        public double getTransposeCost(List<Character> window) { return 1; }
    };

    @Test
    void dynamicTimeWarpingVariantsAbsorbRepeatedValues() {
        TimeSeries<Double> a = series(1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0);
        TimeSeries<Double> b = series(1.0, 2.0, 2.0, 3.0, 4.0, 5.0, 6.0, 8.0);
        // The extra 2.0 in b maps onto a's 2.0 at no cost, and only 7.0 has no equal partner,
        // which adds 1.
        assertEquals(1.0, a.reduce(b, DistanceReducers.nonConstraintDtw(ABS)));
        assertEquals(1.0, a.reduce(b, DistanceReducers.sakoeChibaDtw(ABS, 2)));
        assertEquals(1.0, a.reduce(b, DistanceReducers.itakuraParallelogramDtw(ABS, 2, 0.3)));
        // without warping every position counts: 0+0+1+1+1+1+1+0
        assertEquals(5.0, a.reduce(b, DistanceReducers.nonTimewarpedDtw((x, y) -> Math.abs(x - y))));
        // Series of different lengths with no matching values still give a positive distance.
        assertTrue(a.reduce(series(9.0, 9.0), DistanceReducers.nonConstraintDtw(ABS)) > 0);
    }

    @Test
    void bandedDynamicTimeWarpingCountsTheFirstPair() {
        TimeSeries<Double> a = series(1.0, 3.0, 4.0, 9.0, 8.0, 2.0, 5.0, 7.0);
        TimeSeries<Double> b = series(2.0, 3.0, 6.0, 7.0, 8.0, 5.0, 1.0, 7.0);
        // bands holding the best path give the unconstrained distance, 11
        assertEquals(11.0, a.reduce(b, DistanceReducers.sakoeChibaDtw(ABS, 100)));
        assertEquals(11.0, a.reduce(b, DistanceReducers.itakuraParallelogramDtw(ABS, 2, 0.3)));
    }

    @Test
    void damerauLevenshteinCountsTranspositionAsOneEdit() {
        TimeSeries<Character> abcd = series('a', 'b', 'c', 'd');
        // Swapping the adjacent b and c is one transposition at cost 1, not two substitutions.
        assertEquals(1.0, abcd.reduce(series('a', 'c', 'b', 'd'), DistanceReducers.dl(UNIT)));
        // Turning abcd into ad takes two deletions, of b and c.
        assertEquals(2.0, abcd.reduce(series('a', 'd'), DistanceReducers.dl(UNIT)));
        DLPair<Double, List<int[]>> aligned = abcd.reduce(series('a', 'b', 'c', 'd'), DistanceReducers.dlWithAlignment(UNIT));
        assertEquals(0.0, aligned.getFirst());
        // The last aligned pair is the last index of each series, 3 and 3, for two equal series of
        // length four.
        assertArrayEquals(new int[]{3, 3}, aligned.getSecond().get(aligned.getSecond().size() - 1));
        // deleting costs 1 and inserting 5: dropping b and c from abcd costs 2, by either reducer
        IMatcher<Character> cheapDelete = new IMatcher<Character>() {
            public boolean match(Character a, Character b) { return a.equals(b); }
            public double getInsertCost(List<Character> window) { return 5; }
            public double getDeleteCost(List<Character> window) { return 1; }
            public double getSubstituteCost(List<Character> window) { return 5; }
            public double getTransposeCost(List<Character> window) { return 5; }
        };
        // Any route using an insert, a substitution or a transposition costs at least 5, so two
        // deletions at 1 each are cheapest.
        assertEquals(2.0, abcd.reduce(series('a', 'd'), DistanceReducers.dl(cheapDelete)));
        assertEquals(2.0, abcd.reduce(series('a', 'd'), DistanceReducers.dlWithAlignment(cheapDelete)).getFirst());
    }

    @Test
    void shapeBasedDistanceIgnoresShift() {
        TimeSeries<Double> x = series(0.0, 1.0, 2.0, 1.0, 0.0);
        TimeSeries<Double> y = series(1.0, 2.0, 1.0, 0.0, 0.0);
        // y is x shifted one place left, padded with 0. At the best shift the cross-correlation is
        // (1 + 4 + 1) / (sqrt 6 * sqrt 6) = 1, so the distance is 0.
        assertEquals(0.0, x.reduce(y, DistanceReducers.sbd()), 1e-12);
        Pair<List<Double>, Double> shifted = x.reduce(y, DistanceReducers.sbdWithShift());
        // The shifted y is returned lined up with x, so it has x's shape.
        assertEquals(Arrays.asList(0.0, 1.0, 2.0, 1.0, 0.0), shifted.left);
        // Against the negated shape every shift correlates at most 0, so the distance is 1 - 0 =
        // 1.
        assertEquals(1.0, x.reduce(series(0.0, -1.0, -2.0, -1.0, 0.0), DistanceReducers.sbd()), 1e-12);
    }
}
