/*
 * Checks the matrix profile routines on synthetic series whose answers are known in advance: unit
 * Gaussian noise with one planted sine motif, a noisy sine with a flattened stretch, and a series
 * made of two regimes. The three profile algorithms must agree with each other and find the motif
 * pair. Motif, discord and arc-curve results are compared with the matching PythonConnector calls.
 * An AB-join against a stretch of the series is also checked, and so is discord search when more
 * discords are asked for than can be found.
 */
package com.ibm.research.time_series.ml.matrix_profile;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.Pair;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.*;

class MatrixProfilesTest {
    /**
     * Window length shared by every test, so a 100-point series has 100 - 10 + 1 = 91 profile
     * entries.
     */
    private static final int M = 10;

    // noise with one motif copied at 20 and 70
    private static TimeSeries<Double> motifSeries() {
        // The fixed seed makes the noise, and so every asserted index, reproducible.
        Random random = new Random(3);
        double[] values = new double[100];
        for (int i = 0; i < values.length; i++) values[i] = random.nextGaussian();
        // The chained assignment writes the same value at both offsets, so windows 20 and 70 are
        // exact copies. Steps of pi/5 over 10 samples cover one full sine period, and amplitude 4
        // makes it stand out from unit noise.
        for (int i = 0; i < M; i++) values[20 + i] = values[70 + i] = 4 * Math.sin(i * Math.PI / 5);
        return TimeSeries.list(Arrays.stream(values).boxed().collect(Collectors.toList()));
    }

    private static int argMin(double[] values) {
        // Strict < keeps the earlier index on ties. On an empty array getAsInt throws
        // NoSuchElementException.
        return IntStream.range(0, values.length).reduce((a, b) -> values[b] < values[a] ? b : a).getAsInt();
    }

    @Test
    void stampStompAndScrimpFindTheMotif() {
        TimeSeries<Double> ts = motifSeries();
        Pair<double[], int[]> stamp = MatrixProfiles.stamp(ts, M, null, 1.0, 2);
        Pair<double[], int[]> stomp = MatrixProfiles.stomp(ts, M);
        Pair<double[], int[]> scrimp = MatrixProfiles.scrimpPlusPlus(ts, M);
        for (Pair<double[], int[]> mp : Arrays.asList(stamp, stomp, scrimp)) {
            // 100 values with window 10 give 91 windows.
            assertEquals(91, mp.left.length);
            // Both copies sit at zero distance, so either may be the minimum depending on tie
            // order.
            assertTrue(Arrays.asList(20, 70).contains(argMin(mp.left)));
            assertEquals(0.0, mp.left[20], 1e-3);
            // Each copy's nearest neighbour must be the other copy, in both directions.
            assertEquals(70, mp.right[20]);
            assertEquals(20, mp.right[70]);
        }
        // STOMP is the reference here: STAMP and SCRIMP++ must match its distances to 1e-6 and its
        // indices exactly.
        for (Pair<double[], int[]> mp : Arrays.asList(stamp, scrimp)) {
            assertArrayEquals(stomp.left, mp.left, 1e-6);
            assertArrayEquals(stomp.right, mp.right);
        }
    }

    @Test
    void motifsDiscordsAndFluss() throws Exception {
        TimeSeries<Double> ts = motifSeries();
        Pair<double[], int[]> mp = MatrixProfiles.stomp(ts, M);

        // Asks for one motif, whose member list must be exactly the two planted offsets.
        Pair<List<List<Integer>>, double[]> motifs = MatrixProfiles.motifs(ts, mp, 1);
        assertEquals(Arrays.asList(20, 70), motifs.left.get(0));
        // The connector takes boxed lists, so the profile arrays are converted before the motif
        // groups are compared.
        assertEquals(motifs.left, PythonConnector.motifs(ts, toList(mp.left), Arrays.stream(mp.right).boxed().collect(Collectors.toList()), 1, 2.0, -1, -1.0).left);

        // a sine with one flattened half period: the windows over it are the discord
        Random random = new Random(5);
        List<Double> sine = new ArrayList<>();
        // Samples 60..64 are set to 0 and everything else is a period-10 sine with small noise.
        for (int i = 0; i < 120; i++) sine.add(i >= 60 && i < 65 ? 0.0 : Math.sin(i * Math.PI / 5) + 0.05 * random.nextGaussian());
        TimeSeries<Double> sineTs = TimeSeries.list(sine);
        double[] sineMp = MatrixProfiles.stomp(sineTs, M).left;
        List<Observation<Double>> discords = PythonConnector.discords(sineTs, toList(sineMp), M, 1);
        assertEquals(1, discords.size());
        // Any window starting at 51..64 overlaps the flattened samples, so the discord's tick must
        // fall strictly between 60 - M = 50 and 65.
        assertTrue(discords.get(0).getTimeTick() > 60 - M && discords.get(0).getTimeTick() < 65, discords.toString());
        // The Java reducer must return the same observations as the connector, including their
        // ticks.
        assertEquals(discords, sineTs.reduce(MatrixProfiles.discords(sineMp, M, 1)));

        // two regimes: the arc curve is lowest at the change
        List<Double> regimes = new ArrayList<>();
        // The first 100 points are a sine; from 100 on, a square wave of period 10 (+1 for i % 10
        // < 5, else -1), both with noise.
        for (int i = 0; i < 200; i++) regimes.add((i < 100 ? Math.sin(i * Math.PI / 5) : (i % 10 < 5 ? 1.0 : -1.0)) + 0.05 * random.nextGaussian());
        // FLUSS needs only the nearest-neighbour indices, not the distances.
        int[] pi = MatrixProfiles.stomp(TimeSeries.list(regimes), M).right;
        double[] cac = MatrixProfiles.fluss(pi, M);
        // The change is accepted if found within 10 positions of index 95.
        assertTrue(Math.abs(argMin(cac) - 95) <= 10, "change found at " + argMin(cac));
        // List equality uses Double.equals, so the Java and Python arc curves must match exactly.
        assertEquals(toList(cac), PythonConnector.fluss(Arrays.stream(pi).boxed().collect(Collectors.toList()), M));
    }

    @Test
    void stompJoinsAnotherSeriesAndDiscordsStopWhenNoneRemain() {
        // the other series is a stretch of the first, so each of its windows finds itself there
        TimeSeries<Double> ts = motifSeries();
        List<Double> values = ts.materialize().stream().map(Observation::getValue).collect(Collectors.toList());
        // The other series holds values 30..64 of the first (35 points), giving 35 - 10 + 1 = 26
        // windows, one profile entry each.
        Pair<double[], int[]> join = StompUtils.stomp(ts, M, TimeSeries.list(new ArrayList<>(values.subList(30, 65))));
        assertEquals(26, join.left.length);
        for (int j = 0; j < join.left.length; j++) {
            assertEquals(0.0, join.left[j], 1e-3);
            // Window j of the stretch starts at position 30 + j of the original series, so that is
            // its match, at distance 0.
            assertEquals(30 + j, join.right[j]);
        }

        // more discords asked for than the exclusion zones leave: only those found come back
        List<Observation<Double>> discords = ts.reduce(MatrixProfiles.discords(MatrixProfiles.stomp(ts, M).left, M, 50));
        assertFalse(discords.isEmpty());
        assertTrue(discords.size() < 50);
    }

    @Test
    void scrimpMainRuns() {
        // Only checks that the demo entry point runs to completion without throwing.
        assertDoesNotThrow(() -> ScrimpPlusPlusUtils.main());
    }

    /**
     * Boxes a primitive array so it can be compared with the connector's List<Double> results.
     */
    private static List<Double> toList(double[] values) {
        return Arrays.stream(values).boxed().collect(Collectors.toList());
    }
}
