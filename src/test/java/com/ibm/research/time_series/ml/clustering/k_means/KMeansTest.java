/*
 * Checks that k-means splits six step-shaped series into their two shapes. It covers both the
 * constrained trainer, which takes a distance between single values, and the unconstrained one,
 * which takes a distance between whole series. twoShapes builds the data and assertSeparatesShapes
 * checks predictions and per-centroid statistics. Each training test then saves the model to a
 * byte buffer, loads it back and runs the same checks on the copy.
 */
package com.ibm.research.time_series.ml.clustering.k_means;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.ml.clustering.TimeSeriesClusteringModel;
import com.ibm.research.time_series.ml.clustering.k_means.containers.ConstraintKMeansModel;
import com.ibm.research.time_series.ml.clustering.k_means.containers.NonConstraintKMeansModel;
import com.ibm.research.time_series.ml.clustering.k_means.functions.DistanceComputer;
import com.ibm.research.time_series.ml.clustering.k_means.functions.WeightedSumFunction;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class KMeansTest {
    /**
     * Combines two values by their weights, a * wa + b * wb; with a = 0, b = 2 and weights 0.5
     * each it gives 1.0.
     */
    private static final WeightedSumFunction<Double> SUM = (a, b, wa, wb) -> a * wa + b * wb;
    /**
     * Pairs observations by position, not by timestamp, and returns the square root of the summed
     * squared differences: series 0 against series 3 differs by 10 at each of six points, giving
     * sqrt(600), about 24.5.
     */
    private static final DistanceComputer<Double> EUCLIDEAN = (s1, s2) -> {
        List<Observation<Double>> a = s1.toList(), b = s2.toList();
        double sum = 0;
        // Only the first a.size() points of s2 are read, so the two series are expected to have
        // the same length.
        for (int i = 0; i < a.size(); i++) sum += Math.pow(a.get(i).getValue() - b.get(i).getValue(), 2);
        return Math.sqrt(sum);
    };

    // series 0..2 are a low-then-high step, series 3..5 the opposite, each with a small offset
    private static MultiTimeSeries<Integer, Double> twoShapes() {
        List<TimeSeries<Double>> series = new ArrayList<>();
        // Series i here is [i, i, 0, 10, 10 - i, 10]; the first points 0, 1 and 2 average to 1.0,
        // the value the constrained test reads from the centroid.
        for (int i = 0; i < 3; i++) series.add(TimeSeries.list(Arrays.asList(0.0 + i, 0.0 + i, 0.0, 10.0, 10.0 - i, 10.0)));
        for (int i = 0; i < 3; i++) series.add(TimeSeries.list(Arrays.asList(10.0, 10.0 + i, 10.0, 0.0, i * 1.0, 0.0)));
        return MultiTimeSeries.fromTimeSeriesList(series);
    }

    private static <T> void assertSeparatesShapes(TimeSeriesClusteringModel<T> model, MultiTimeSeries<Integer, T> mts) {
        // Cluster ids are not fixed, so the ids given to series 0 and 3 serve as the reference for
        // each shape.
        int first = model.predict(mts.getTimeSeries(0).materialize());
        int second = model.predict(mts.getTimeSeries(3).materialize());
        assertNotEquals(first, second);
        for (int i = 0; i < 6; i++) {
            assertEquals(i < 3 ? first : second, model.predict(mts.getTimeSeries(i).materialize()));
        }
        // Three of six series per cluster gives a fraction of 0.5 for each centroid.
        assertEquals(Arrays.asList(0.5, 0.5), model.getClusterDistributionPerCentroid());
        for (int c = 0; c < 2; c++) {
            assertTrue(model.getIntraClusterDistancePerCentroid().get(c) < model.getInterClusterDistancePerCentroid().get(c));
            assertTrue(model.getSilhouetteCoefficientPerCentroid().get(c) > 0.8);
            // The offsets keep members off their centroid, so each cluster's sum of squares is
            // above zero.
            assertTrue(model.getSumSquarePerCentroid().get(c) > 0.0);
        }
    }

    @Test
    void trainConstraintFromSeedCentroidsAndReloadModel() throws Exception {
        MultiTimeSeries<Integer, Double> mts = twoShapes();
        // The fixed seed 7L makes the seed choice repeatable across runs.
        List<BoundTimeSeries<Double>> seeds = KMeansUtils.computeSeedCentroids(mts, EUCLIDEAN, 2, 7L);
        assertEquals(2, seeds.size());
        // k-means++ takes the second seed far from the first: one seed of each shape
        assertTrue(EUCLIDEAN.computeTimeSeriesDistance(seeds.get(0), seeds.get(1)) > 20);

        ConstraintKMeansModel<Double> model = KMeans.trainConstraint(mts, (a, b) -> Math.abs(a - b), SUM, seeds, 2, 0.0);
        assertSeparatesShapes(model, mts);
        // a centroid is the mean of its members: the low-then-high centroid starts at 1.0
        assertEquals(1.0, model.getCentroids().get(model.predict(mts.getTimeSeries(0).materialize())).first().getValue(), 1e-9);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        model.save(out);
        ConstraintKMeansModel<Double> loaded = ConstraintKMeansModel.load(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(model.getCentroids().toString(), loaded.getCentroids().toString());
        assertEquals(model.getSilhouetteCoefficientPerCentroid(), loaded.getSilhouetteCoefficientPerCentroid());
        assertSeparatesShapes(loaded, mts);
    }

    @Test
    void trainNonConstraintAndReloadModel() throws Exception {
        MultiTimeSeries<Integer, Double> mts = twoShapes();
        // Both starting centroids come from the low-then-high shape, so the separation check only
        // passes if training moves one of them to the other shape.
        List<BoundTimeSeries<Double>> initial = Arrays.asList(mts.getTimeSeries(0).materialize(), mts.getTimeSeries(1).materialize());
        NonConstraintKMeansModel<Double> model = KMeans.trainNonConstraint(mts, EUCLIDEAN::computeTimeSeriesDistance, SUM, initial, 2, 0.0);
        assertSeparatesShapes(model, mts);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        model.save(out);
        NonConstraintKMeansModel<Double> loaded = NonConstraintKMeansModel.load(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(model.getCentroids().toString(), loaded.getCentroids().toString());
        assertSeparatesShapes(loaded, mts);
    }

    @Test
    void constraintKMeansRejectsSeriesOfOtherLengths() {
        List<TimeSeries<Double>> series = Arrays.asList(TimeSeries.list(Arrays.asList(1.0, 2.0, 3.0)), TimeSeries.list(Arrays.asList(1.0, 2.0)));
        MultiTimeSeries<Integer, Double> mts = MultiTimeSeries.fromTimeSeriesList(series);
        List<BoundTimeSeries<Double>> initial = Arrays.asList(series.get(0).materialize());
        // Both calls, with 1 and with 2 as the fifth argument, must raise TSRuntimeException for
        // series of lengths 3 and 2.
        assertThrows(TSRuntimeException.class, () -> KMeans.trainConstraint(mts, (a, b) -> Math.abs(a - b), SUM, initial, 1, 0.0));
        assertThrows(TSRuntimeException.class, () -> KMeans.trainConstraint(mts, (a, b) -> Math.abs(a - b), SUM, initial, 2, 0.0));
    }
}
