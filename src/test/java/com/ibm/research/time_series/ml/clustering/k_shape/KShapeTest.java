/*
 * Checks that k-Shape puts bumps and sawtooths into separate clusters however far each copy is
 * shifted or scaled. shape and twoShapes build eight such series, and assertSeparates checks
 * predictions against series 0 and 4 and the even split. The tests cover a plain run with save and
 * load, a seeded run carried to new shifts by update, explore against a single run, and inputs
 * that must raise TSException.
 */
package com.ibm.research.time_series.ml.clustering.k_shape;

import com.ibm.research.time_series.core.exceptions.TSException;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.ml.clustering.k_shape.containers.InitializationStrategies;
import com.ibm.research.time_series.ml.clustering.k_shape.containers.KShapeModel;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class KShapeTest {
    /**
     * Every series has 32 points; the uneven-length case below expects series of differing lengths
     * to be rejected.
     */
    private static final int LENGTH = 32;

    // a bump and a sawtooth, each shifted by `shift` points (zero filled) and scaled
    private static TimeSeries<Double> shape(boolean bump, int shift, double scale) {
        List<Double> values = new ArrayList<>();
        for (int t = 0; t < LENGTH; t++) {
            int u = t - shift;
            // The bump is exp(-(u - 10)^2 / 8), peaking at 1 where t = 10 + shift and about 0.61
            // two points away; the sawtooth ramps (u % 8) / 8 from 0 to 0.875 three times for u in
            // [0, 24) and is 0 elsewhere.
            double v = bump ? Math.exp(-Math.pow(u - 10, 2) / 8.0) : (u >= 0 && u < 24 ? (u % 8) / 8.0 : 0.0);
            // The scale and the 3.0 offset change only height and level, leaving the form of each
            // shape the same.
            values.add(scale * v + 3.0);
        }
        return TimeSeries.list(values);
    }

    // keys 0..3 are bumps, 4..7 sawtooths
    private static MultiTimeSeries<Integer, Double> twoShapes(int shiftOffset) {
        List<TimeSeries<Double>> series = new ArrayList<>();
        // Bumps move 2 points per series and sawtooths 1; with shiftOffset 3 the bump peaks fall
        // at t = 13, 15, 17 and 19, still inside the 32 points.
        for (int i = 0; i < 4; i++) series.add(shape(true, i * 2 + shiftOffset, 1.0 + i));
        for (int i = 0; i < 4; i++) series.add(shape(false, i + shiftOffset, 2.0 + i));
        return MultiTimeSeries.fromTimeSeriesList(series);
    }

    private static void assertSeparates(KShapeModel model, MultiTimeSeries<Integer, Double> mts) {
        assertEquals(2, model.getCentroids().size());
        int bump = model.predict(mts.getTimeSeries(0).materialize());
        int saw = model.predict(mts.getTimeSeries(4).materialize());
        assertNotEquals(bump, saw);
        for (int i = 0; i < 8; i++) {
            assertEquals(i < 4 ? bump : saw, model.predict(mts.getTimeSeries(i).materialize()), "series " + i);
        }
        assertEquals(Arrays.asList(0.5, 0.5), model.getClusterDistributionPerCentroid());
    }

    @Test
    void runSeparatesShiftedShapesAndModelReloads() throws Exception {
        MultiTimeSeries<Integer, Double> mts = twoShapes(0);
        // The true flag is read back as isNormalizeInput after reload.
        KShapeModel model = KShape.run(mts, 2, 10, true, InitializationStrategies.Zero);
        assertSeparates(model, mts);
        // shifted copies of one shape are close to their centroid whatever the shift
        for (int c = 0; c < 2; c++) {
            assertTrue(model.getIntraClusterDistancePerCentroid().get(c) < model.getInterClusterDistancePerCentroid().get(c) / 2);
            assertTrue(model.getSilhouetteCoefficientPerCentroid().get(c) > 0.8);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        model.save(out);
        KShapeModel loaded = KShapeModel.load(new ByteArrayInputStream(out.toByteArray()));
        assertTrue(loaded.isNormalizeInput());
        assertEquals(model.getCentroids().toString(), loaded.getCentroids().toString());
        assertEquals(model.getSumSquarePerCentroid(), loaded.getSumSquarePerCentroid());
        assertSeparates(loaded, mts);
    }

    @Test
    void runWithSeedUpdateAndExplore() throws Exception {
        MultiTimeSeries<Integer, Double> mts = twoShapes(0);
        // Seeding with series 0, a bump, and then series 5, a sawtooth, fixes cluster 0 to the
        // bumps, as the next assertion checks.
        KShapeModel seeded = KShape.runWithSeed(mts, Arrays.asList(mts.getTimeSeries(0).materialize(), mts.getTimeSeries(5).materialize()), 5, true);
        assertSeparates(seeded, mts);
        assertEquals(0, seeded.predict(mts.getTimeSeries(1).materialize()));

        // the model carries over to new shifts of the same shapes
        MultiTimeSeries<Integer, Double> shifted = twoShapes(3);
        // The update runs on series shifted 3 more points and must keep the bump cluster at id 0.
        KShapeModel updated = KShape.update(shifted, seeded, true, 2);
        assertSeparates(updated, shifted);
        assertEquals(0, updated.predict(shifted.getTimeSeries(2).materialize()));

        // explore keeps the best of the Zero run and three random restarts
        KShapeModel zero = KShape.run(mts, 2, 10, true, InitializationStrategies.Zero);
        KShapeModel explored = KShape.explore(mts, 2, 10, 3, true, InitializationStrategies.Zero);
        assertSeparates(explored, mts);
        // Totals the per-centroid sums of squares; the 1e-9 slack lets the totals be equal when
        // explore keeps the Zero run.
        assertTrue(explored.getSumSquarePerCentroid().stream().mapToDouble(d -> d).sum()
                <= zero.getSumSquarePerCentroid().stream().mapToDouble(d -> d).sum() + 1e-9);
    }

    @Test
    void invalidInputIsATSException() {
        MultiTimeSeries<Integer, Double> mts = twoShapes(0);
        // Nine clusters cannot be formed from eight series.
        assertThrows(TSException.class, () -> KShape.run(mts, 9, 1, true, InitializationStrategies.Zero));
        MultiTimeSeries<Integer, Double> uneven = MultiTimeSeries.fromTimeSeriesList(Arrays.asList(
                TimeSeries.list(Arrays.asList(1.0, 2.0, 3.0)), TimeSeries.list(Arrays.asList(1.0, 2.0))));
        assertThrows(TSException.class, () -> KShape.run(uneven, 1, 1, true, InitializationStrategies.Zero));
    }
}
