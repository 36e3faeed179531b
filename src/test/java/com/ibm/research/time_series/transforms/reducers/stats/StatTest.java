package com.ibm.research.time_series.transforms.reducers.stats;

import com.ibm.research.time_series.transforms.transformers.stats.StatTransformers;
import com.ibm.research.time_series.transforms.transformers.stats.granger.GrangerTestResult;

import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static com.ibm.research.time_series.transforms.TestSeries.*;
import static org.junit.jupiter.api.Assertions.*;

class StatTest {

    static double[] noise(long seed, int n) {
        Random random = new Random(seed);
        double[] values = new double[n];
        for (int i = 0; i < n; i++) {
            values[i] = random.nextGaussian();
        }
        return values;
    }

    @Test
    void augmentedDickeyFullerTellsNoiseFromRandomWalk() {
        double[] noise = noise(1, 100);
        double[] walk = new double[noise.length];
        for (int i = 1; i < walk.length; i++) {
            walk[i] = walk[i - 1] + noise[i] + 0.5;
        }
        assertTrue(doubles(noise).reduce(StatReducers.adf()).satisfiesTest());
        assertFalse(doubles(walk).reduce(StatReducers.adf(2, -3.45)).satisfiesTest());
        assertTrue(doubles(noise).transform(StatTransformers.augmentedDickeyFuller(100, 100, 1, -3.45)).materialize().first().getValue().satisfiesTest());
        assertFalse(doubles(walk).transform(StatTransformers.augmentedDickeyFuller(100, 100, 1, -3.45)).materialize().first().getValue().satisfiesTest());
    }

    @Test
    void grangerFindsTheLeadingSeries() {
        double[] x = noise(2, 200);
        double[] e = noise(3, 200);
        double[] y = new double[x.length];
        for (int i = 1; i < y.length; i++) {
            y[i] = x[i - 1] + 0.1 * e[i];
        }
        GrangerTestResult causes = doubles(x).reduce(doubles(y), StatReducers.granger(1));
        GrangerTestResult reverse = doubles(y).reduce(doubles(x), StatReducers.granger(1));
        assertTrue(causes.getPValue() < 0.01);
        assertTrue(causes.getFStat() > reverse.getFStat());
        assertTrue(reverse.getPValue() > 0.01);
        assertThrows(RuntimeException.class, () -> StatReducers.granger(0));
        GrangerTestResult windowed = doubles(x).transform(doubles(y), StatTransformers.grangerCausality(100, 100, 1))
                .materialize().first().getValue();
        assertTrue(windowed.getPValue() < 0.01);
    }

    @Test
    void grangerGivesTheOrdinaryLeastSquaresF() {
        // y_t = 0.9 x_(t-1) + 0.3 e_t; F of the two OLS fits with one intercept each
        double[] x = noise(2, 120);
        double[] e = noise(3, 120);
        double[] y = new double[x.length];
        for (int i = 1; i < y.length; i++) {
            y[i] = 0.9 * x[i - 1] + 0.3 * e[i];
        }
        assertEquals(885.079, doubles(x).reduce(doubles(y), StatReducers.granger(1)).getFStat(), 1e-3);
        assertEquals(885.079, doubles(x).transform(doubles(y), StatTransformers.grangerCausality(120, 120, 1))
                .materialize().first().getValue().getFStat(), 1e-3);
    }

    @Test
    void ljungBoxIsLargerForAutocorrelatedSeries() {
        double[] noise = noise(4, 60);
        double[] smooth = new double[noise.length];
        for (int i = 1; i < smooth.length; i++) {
            smooth[i] = 0.9 * smooth[i - 1] + noise[i];
        }
        List<Double> white = doubles(noise).transform(StatTransformers.ljungBox(30, 30, 3, 1)).materialize().stream()
                .map(o -> o.getValue().getQ()).collect(Collectors.toList());
        List<Double> correlated = doubles(smooth).transform(StatTransformers.ljungBox(30, 30, 3, 1)).materialize().stream()
                .map(o -> o.getValue().getQ()).collect(Collectors.toList());
        assertEquals(2, white.size());
        assertTrue(correlated.get(0) > white.get(0));
    }
}
