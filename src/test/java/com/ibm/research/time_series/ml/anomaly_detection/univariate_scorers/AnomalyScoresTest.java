/*
 * Plants a burst in a noisy sine and checks that each univariate scorer puts its extreme score
 * near it. series builds the same seeded 300-minute series on every call. A scorer turns it into a
 * score series, and extreme scans that for the highest or lowest non-NaN value, whose tick must
 * fall near minute 150. Further tests check that spectral scores ignore a scale factor, that the
 * matrix profile scores the discord lowest, how the no-data scorer handles gaps, and how scorers
 * behave on short inputs.
 */
package com.ibm.research.time_series.ml.anomaly_detection.univariate_scorers;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.Random;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

/** Windowed scorers give their extreme score at a planted anomaly. */
public class AnomalyScoresTest {
    /**
     * Ticks are one minute apart, and the burst starts at minute 150, which is 9,000,000 ms.
     */
    static final long STEP = 60_000L, ANOMALY = 150 * STEP;

    /** 300 minutes of a 24-minute sine with a little noise, and a burst at minutes 150 to 152 */
    static TimeSeries<Double> series() {
        Random r = new Random(7);
        TSBuilder<Double> b = new TSBuilder<>();
        for (int i = 0; i < 300; i++) {
            double v = 10 * Math.sin(2 * Math.PI * i / 24) + 0.2 * r.nextGaussian();
            // Adding 40 to a sine of amplitude 10 with noise of 0.2 puts the three burst points
            // far above any normal value.
            b.add(i * STEP, i >= 150 && i <= 152 ? v + 40 : v);
        }
        return b.result().toTimeSeries();
    }

    static Observation<Double> extreme(TimeSeries<Double> scores, boolean highest) {
        Observation<Double> best = null;
        for (Observation<Double> o : scores.materialize()) {
            if (Double.isNaN(o.getValue())) continue; // a cold-started scorer may not score its first window
            // The comparison is strict, so among equal extremes the earliest tick wins; if every
            // score is NaN, best stays null.
            if (best == null || (highest ? o.getValue() > best.getValue() : o.getValue() < best.getValue())) best = o;
        }
        return best;
    }

    static void assertHighestNearAnomaly(String name, Function<TimeSeries<Double>, TimeSeries<Double>> scorer) {
        TimeSeries<Double> scores = scorer.apply(series());
        // With more than 40 scores, a peak near minute 150 is unlikely to come from having only a
        // handful of windows.
        assertTrue(scores.count() > 40, name + " scored " + scores.count() + " windows");
        long tick = extreme(scores, true).getTimeTick();
        // The peak may lie up to 12 minutes, half the 24-minute period, either side of minute 150.
        assertTrue(Math.abs(tick - ANOMALY) <= 12 * STEP, name + " peaks at minute " + tick / STEP);
    }

    @Test
    void windowedScorersPeakAtThePlantedAnomaly() {
        assertHighestNearAnomaly("COPOD", ts -> new COPODAnomalyScore().score(ts));
        assertHighestNearAnomaly("FastMCD", ts -> new FastMCDAnomalyScore().score(ts));
        // halfSpaceTreesScoreOnlyAfterTheirReferenceWindow reads the last two of these arguments
        // as 400 trees and a 50-vector reference window.
        assertHighestNearAnomaly("HalfSpaceTree", ts -> new HalfSpaceTreeAnomalyScore().score(ts, 12, 2, -20, 60, 400, 50));
        assertHighestNearAnomaly("IsolationForest", ts -> new IsolationForestAnomalyScore().score(ts));
        assertHighestNearAnomaly("KMeans", ts -> new KMeansAnomalyScore().score(ts));
        assertHighestNearAnomaly("KNNKDE", ts -> new KNNKDEAnomalyScore().score(ts));
        assertHighestNearAnomaly("Spectral", ts -> new SpectralAnomalyScore().score(ts));
    }

    @Test
    void halfSpaceTreesScoreOnlyAfterTheirReferenceWindow() {
        // 400 trees and a reference window of 50 vectors: the 50 vectors that fill the window score 0
        TimeSeries<Double> scores = new HalfSpaceTreeAnomalyScore().score(series(), 12, 2, -20, 60, 400, 50);
        // Exactly 50 zeros are expected, one for each vector that fills the reference window, and
        // no NaN anywhere.
        assertEquals(50, scores.materialize().stream().filter(o -> o.getValue() == 0.0).count());
        assertFalse(scores.materialize().stream().anyMatch(o -> Double.isNaN(o.getValue())));
    }

    @Test
    void spectralScoresDoNotDependOnTheScale() {
        TSBuilder<Double> b = new TSBuilder<>();
        // Each value is multiplied by 10 and every tick is kept.
        for (Observation<Double> o : series().materialize()) b.add(o.getTimeTick(), 10 * o.getValue());
        double[] plain = new SpectralAnomalyScore().score(series()).materialize().stream().mapToDouble(Observation::getValue).toArray();
        double[] scaled = new SpectralAnomalyScore().score(b.result().toTimeSeries()).materialize().stream().mapToDouble(Observation::getValue).toArray();
        // Matching point by point to within 1e-6 means the factor of 10 must leave every spectral
        // score unchanged.
        assertArrayEquals(plain, scaled, 1e-6);
    }

    @Test
    void matrixProfileScoresTheDiscordLowest() {
        // the score is the reciprocal of the matrix profile, so the discord gets the lowest score
        TimeSeries<Double> scores = new MatrixProfileAnomalyScore().score(series());
        assertTrue(Math.abs(extreme(scores, false).getTimeTick() - ANOMALY) <= 12 * STEP, "" + extreme(scores, false));
    }

    @Test
    void noDataScorerPeaksAtAGap() {
        TSBuilder<Double> b = new TSBuilder<>();
        // Minutes 150 to 170 are left out, a 21-minute gap starting at ANOMALY; odd minutes are
        // shifted by 1000 ms, so ticks are not evenly spaced.
        for (int i = 0; i < 300; i++) if (i < 150 || i > 170) b.add(i * STEP + (i % 2) * 1000, 1.0);
        TimeSeries<Double> scores = new NoDataAnomalyScore().score(b.result().toTimeSeries());
        long tick = extreme(scores, true).getTimeTick();
        // The tolerance is widened to 24 minutes because the gap itself spans 21.
        assertTrue(Math.abs(tick - ANOMALY) <= 24 * STEP, "peak at minute " + tick / STEP);
    }

    @Test
    void noDataScorerKeepsItsWindowsApartOnUnitTicks() {
        TSBuilder<Double> b = new TSBuilder<>();
        // Ticks 0 to 99 are one unit apart, far denser than the minute-spaced series.
        for (int i = 0; i < 100; i++) b.add(i, 1.0);
        assertTrue(new NoDataAnomalyScore().score(b.result().toTimeSeries()).count() > 40);
    }

    @Test
    void twoWindowsStillScore() {
        TSBuilder<Double> b = new TSBuilder<>();
        // Only minutes 0 to 13 are kept, 14 points, which the KNNKDE assertion below expects to
        // form exactly two windows.
        for (Observation<Double> o : series().materialize()) if (o.getTimeTick() < 14 * STEP) b.add(o.getTimeTick(), o.getValue());
        TimeSeries<Double> ts = b.result().toTimeSeries();
        for (Observation<Double> o : new COPODAnomalyScore().score(ts).materialize()) assertFalse(Double.isNaN(o.getValue()), "COPOD " + o);
        assertEquals(2, new KNNKDEAnomalyScore().score(ts).count());
    }

    @Test
    void tooShortSeriesGiveAFallbackScore() {
        TSBuilder<Double> b = new TSBuilder<>();
        // Five points are fewer than the 14 that yield two windows above, so COPOD may return at
        // most one score.
        for (int i = 0; i < 5; i++) b.add(i * STEP, (double) i);
        assertTrue(new COPODAnomalyScore().score(b.result().toTimeSeries()).count() <= 1);
    }
}
