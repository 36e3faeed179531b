/*
 * Trains and applies preprocessing transforms on short hourly series. obs places value i at T0 +
 * (i + 1) hours, apply maps a transform over a list, and values pulls the values out. Filters and
 * trainers return a transform when they accept the data and null when they reject it; chains built
 * by PreprocessingChainBuilder train each link on the output of the one before and stop at the
 * first rejection. The expected outputs are worked out from the inputs by hand.
 */
package com.ibm.research.time_series.ml.analytics.transform;

import static org.junit.jupiter.api.Assertions.*;

import com.google.common.collect.Range;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.transform.absolute.AbsoluteTransform;
import com.ibm.research.time_series.ml.analytics.transform.bin.BinTransform;
import com.ibm.research.time_series.ml.analytics.transform.delta.DeltaTransform;
import com.ibm.research.time_series.ml.analytics.transform.filter.*;
import com.ibm.research.time_series.ml.analytics.transform.ma.CenteredMovingAverageTransform;
import com.ibm.research.time_series.ml.analytics.transform.ma.LeftMovingAverageTransform;
import com.ibm.research.time_series.ml.analytics.transform.markov.FiniteStateMarkovChain;
import com.ibm.research.time_series.ml.analytics.transform.missing_value.MissingValueTransform;
import com.ibm.research.time_series.ml.analytics.transform.peg.PegTransform;
import com.ibm.research.time_series.ml.analytics.transform.peg.PegTransformTrainer;
import com.ibm.research.time_series.ml.analytics.transform.season.AllSeasonalTransformTrainer;
import com.ibm.research.time_series.ml.analytics.transform.season.SeasonalModelBackedTransform;
import com.ibm.research.time_series.ml.analytics.transform.season.model.WeeklySeasonalModel;
import com.ibm.research.time_series.ml.analytics.transform.spike.SpikeRemovalTransform;
import com.ibm.research.time_series.ml.analytics.transform.spike.SpikeRemovalTransformTrainer;
import com.ibm.research.time_series.ml.analytics.transform.threshold.ThresholdTestTransform;
import com.ibm.research.time_series.ml.analytics.transform.z.ZTransformTrainer;
import com.ibm.research.time_series.ml.anomaly_detection.UtilsPreprocessing;
import com.ibm.research.time_series.ml.anomaly_detection.UtilsPreprocessing$PreprocessingChainBuilder;
import com.ibm.research.time_series.ml.anomaly_detection.robust_bounds.DefaultRobustBoundsModelTrainerParameters;
import com.ibm.research.time_series.ml.anomaly_detection.robust_bounds.DefaultRobustBoundsModelTrainerParameters$Builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Preprocessing transforms and their trainers. */
public class PreprocessingTransformsTest {
    static final long H = 3600_000L, T0 = 1704067200000L; // Monday 2024-01-01 UTC
    /**
     * The marker for a missing value that the transforms pass through or produce.
     */
    static final double MISSING = -1e9;

    static List<Observation<Double>> obs(double... values) {
        List<Observation<Double>> l = new ArrayList<>();
        for (int i = 0; i < values.length; i++) l.add(new Observation<>(T0 + (i + 1) * H, values[i]));
        return l;
    }

    static <B> List<B> apply(PointwiseTransform<Observation<Double>, B> t, List<Observation<Double>> data) {
        // Maps each point separately; a transform may give null, as CenteredMovingAverageTransform
        // does early on.
        return data.stream().map(t::transform).collect(Collectors.toList());
    }

    static List<Double> values(List<Observation<Double>> l) {
        return l.stream().map(Observation::getValue).collect(Collectors.toList());
    }

    @Test
    void filtersAcceptOrRejectTheTrainingData() {
        // Twelve distinct values, none negative, all whole numbers.
        List<Observation<Double>> varied = obs(1, 5, 2, 8, 3, 9, 4, 7, 6, 10, 11, 12);
        List<Observation<Double>> flat = obs(4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4);
        assertTrue(new DataAvailabilityFilter(12).train(varied) instanceof PassThroughTransform);
        // One MISSING leaves 11 values, fewer than the 12 required.
        assertNull(new DataAvailabilityFilter(12).train(obs(1, 2, MISSING, 4, 5, 6, 7, 8, 9, 10, 11, 12)));
        assertNotNull(new FlatDataFilter().train(varied));
        assertNull(new FlatDataFilter().train(flat));
        assertNotNull(new NotFlatDataFilter().train(flat));
        assertNull(new NotFlatDataFilter().train(varied));
        assertNotNull(new DistinctValueCountFilter(10).train(varied));
        // Only 3 distinct values, fewer than 10.
        assertNull(new DistinctValueCountFilter(10).train(obs(1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3)));
        assertNull(new NegativeValueFilter().train(obs(1, -2, 3)));
        assertNotNull(new NegativeValueFilter().train(varied));
        assertNull(new IntegersOnlyFilter().train(obs(1, 2.5, 3)));
        assertNotNull(new IntegersOnlyFilter().train(varied));
        assertThrows(IllegalArgumentException.class, () -> new DataAvailabilityFilter(-1));

        // a chain is trained link by link and fails as soon as one link rejects the data
        assertTrue(new UtilsPreprocessing$PreprocessingChainBuilder().chain(new DataAvailabilityFilter(5)).chain(new NegativeValueFilter())
            .train(varied) instanceof PassThroughTransform);
        // Flat data is rejected by FlatDataFilter, so the later links are never trained.
        assertNull(new UtilsPreprocessing$PreprocessingChainBuilder().chain(new DataAvailabilityFilter(5)).chain(new FlatDataFilter())
            .chain(new AbsoluteTransform()).train(flat));
        PointwiseTransform<Observation<Double>, Observation<Double>> chain = new UtilsPreprocessing$PreprocessingChainBuilder()
            .chain(new FlatDataFilter()).chain(new AbsoluteTransform()).chain(new ZTransformTrainer()).train(obs(-1, 1, -3, 3));
        double z = Math.sqrt(0.75); // |values| 1, 1, 3, 3: mean 2, sample deviation sqrt(4/3)
        assertArrayEquals(new double[] {-z, -z, z, z}, values(apply(chain, obs(-1, 1, -3, 3))).stream().mapToDouble(d -> d).toArray(), 1e-12);
    }

    @Test
    void pointwiseTransforms() {
        // Each value minus the one before: the first has none, a MISSING input gives MISSING, and
        // so does 8 right after it; then 9 - 8 = 1.
        assertEquals(Arrays.asList(MISSING, 2.0, MISSING, MISSING, 1.0), values(apply(new DeltaTransform(), obs(3, 5, MISSING, 8, 9))));
        // Window of 2: no average for the first point, then (1 + 2) / 2, (2 + 3) / 2 and (3 + 4) /
        // 2.
        assertEquals(Arrays.asList(MISSING, 1.5, 2.5, 3.5), values(apply(new LeftMovingAverageTransform(2), obs(1, 2, 3, 4))));
        List<Observation<Double>> centered = apply(new CenteredMovingAverageTransform(3), obs(1, 2, 6, 4));
        // With a window of 3 nothing is emitted for the second point yet.
        assertNull(centered.get(1));
        assertEquals(3.0, centered.get(2).getValue());
        // The third point emits (1 + 2 + 6) / 3 = 3, stamped with the middle point's time, T0 +
        // 2H.
        assertEquals(T0 + 2 * H, centered.get(2).getTimeTick());
        assertEquals(Arrays.asList(2.0, 0.0, MISSING), values(apply(new AbsoluteTransform(), obs(-2, 0, MISSING))));
        // Only values strictly above 5 are true; 5 and MISSING are false.
        assertEquals(Arrays.asList(false, false, true, false), apply(new ThresholdTestTransform(5), obs(4, 5, 6, MISSING)));
        assertEquals(Arrays.asList(MISSING, MISSING), values(apply(new MissingValueTransform(), obs(1, 2))));
        // Two bins over 0 to 10: 1 and 9 land in different bins, and the clone bins 2 and 8 the
        // same way.
        BinTransform bins = BinTransform.forRange(Range.closed(0.0, 10.0), 2);
        List<Integer> binned = apply(bins, obs(1, 9));
        assertNotEquals(binned.get(0), binned.get(1));
        assertEquals(binned, apply(bins.clone(), obs(2, 8)));
        // a width of 0.1 summed up ten times falls short of 1, yet the upper end stays in the last bin
        BinTransform tenths = BinTransform.forRange(Range.closed(0.0, 1.0), 10);
        assertEquals(apply(tenths, obs(0.95)), apply(tenths, obs(1.0)));
    }

    @Test
    void zAndSpikeTrainers() {
        PointwiseTransform<Observation<Double>, Observation<Double>> z = new ZTransformTrainer().train(obs(1, 2, 3, 4, 5));
        // Mean 3 and sample deviation sqrt(2.5): (4 - 3) / sqrt(2.5) = sqrt(0.4).
        assertEquals(0.0, z.transform(new Observation<>(T0, 3.0)).getValue(), 1e-12);
        assertEquals(Math.sqrt(0.4), z.transform(new Observation<>(T0, 4.0)).getValue(), 1e-12);
        // Zero spread or no data gives a transform that outputs MISSING.
        assertTrue(new ZTransformTrainer().train(obs(2, 2, 2)) instanceof MissingValueTransform);
        assertTrue(new ZTransformTrainer().train(obs()) instanceof MissingValueTransform);

        DefaultRobustBoundsModelTrainerParameters params = new DefaultRobustBoundsModelTrainerParameters$Builder().setSpikeThreshold(3).build();
        // The 1000 at index 9 is the one spike among values from 10 to 18.
        List<Observation<Double>> spiky = obs(10, 11, 12, 13, 14, 15, 16, 17, 18, 1000, 12, 14);
        PointwiseTransform<Observation<Double>, Observation<Double>> spike = new SpikeRemovalTransformTrainer(params).train(spiky);
        assertTrue(spike instanceof SpikeRemovalTransform);
        List<Double> clipped = values(apply(spike, spiky));
        assertEquals(spiky.get(3).getValue(), clipped.get(3));
        // The spike is clipped to a value between 18 and 40; the ordinary value at index 3 is
        // unchanged.
        assertTrue(clipped.get(9) < 40 && clipped.get(9) > 18, clipped.toString());
        assertEquals(MISSING, spike.transform(new Observation<>(T0, MISSING)).getValue());
        // Data without a spike gets a pass-through transform.
        assertTrue(new SpikeRemovalTransformTrainer(params).train(obs(10, 11, 12, 13, 14, 15)) instanceof PassThroughTransform);
    }

    @Test
    void pegTrainerDetectsAnIncreasingCounter() {
        double[] counter = new double[200], wave = new double[200];
        for (int i = 0; i < 200; i++) {
            // Each step rises by 5 to 8, so the counter never falls.
            counter[i] = 1000 + 7 * i + (i % 3);
            // A sine that keeps rising and falling, so no counter is detected.
            wave[i] = 50 + 20 * Math.sin(i / 3.0);
        }
        DefaultRobustBoundsModelTrainerParameters params = new DefaultRobustBoundsModelTrainerParameters$Builder().setMaxTrainingWindowDays(7).build();
        assertTrue(new PegTransformTrainer(params, H).train(obs(counter)) instanceof PegTransform);
        assertTrue(new PegTransformTrainer(params, H).train(obs(wave)) instanceof PassThroughTransform);
    }

    @Test
    void seasonalTrainerLearnsTheDailyProfile() {
        double[] v = new double[21 * 24];
        // Three weeks of hourly values, 100 for the first 12 hours of each day and 20 after, plus
        // an offset between -0.5 and about 0.42.
        for (int i = 0; i < v.length; i++) v[i] = (i % 24 < 12 ? 100 : 20) + (i * 7919 % 13) / 13.0 - 0.5;
        DefaultRobustBoundsModelTrainerParameters params = new DefaultRobustBoundsModelTrainerParameters$Builder().setSystemTimeZone("UTC").build();
        SeasonalModelBackedTransform season = new AllSeasonalTransformTrainer(params, H).train(obs(v));
        assertTrue(season.getCorrection() instanceof WeeklySeasonalModel);
        // Four weeks after T0, beyond the training data; hours 3 and 15 fall in the high and low
        // halves of the day.
        long day = T0 + 28 * 24 * H; // a Monday
        assertEquals(100.0, season.getCorrection().getExpectedValue(day + 3 * H), 1.0);
        assertEquals(20.0, season.getCorrection().getExpectedValue(day + 15 * H), 1.0);
        // The transform subtracts the expected value: 50 - 20 = 30.
        assertEquals(30.0, season.transform(new Observation<>(day + 15 * H, 50.0)).getValue(), 1.0);
        // The expected value is found through a chain; a transform with no seasonal model gives
        // MISSING.
        assertEquals(100.0, UtilsPreprocessing.getExpectedValue(new PassThroughTransform<Observation<Double>>().chain(season), day + 3 * H), 1.0);
        assertEquals(MISSING, UtilsPreprocessing.getExpectedValue(new AbsoluteTransform(), day));
    }

    @Test
    void markovChainScoresStateSequences() {
        // The training sequence mostly stays in state 0 and never goes from 1 to 1, so staying at
        // 0 must score higher.
        FiniteStateMarkovChain chain = FiniteStateMarkovChain.train(2, Arrays.asList(0, 0, 0, 1, 0, 0, 0, 1, 0, 0), false);
        double stay = chain.transform(Arrays.asList(0, 0));
        double jump = chain.transform(Arrays.asList(1, 1));
        assertTrue(stay > jump, stay + " " + jump);
        assertEquals(chain, chain.clone());
    }
}
