/*
 * Tests forecasting model selection end to end. A univariate selector is fed a seasonal series
 * with trend, where it must find season 12 and forecast close to the true function, and a straight
 * line, where it must keep only the trend. The ARIMAX selector's forecast layout is checked on
 * exactly linear data, and its accuracy on noisy data is compared with an ARIMAXAlgorithm trained
 * and forecast by hand. The VAR selector's output length is checked, and the two selector demos
 * are run with standard output captured.
 */
package com.ibm.research.time_series.ml.model_selection;

import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.forecasting.algorithms.arimax.ARIMAXAlgorithm;
import com.ibm.research.time_series.ml.model_selection.containers.AccuracyMetrics;
import com.ibm.research.time_series.ml.model_selection.containers.ModelOptions;
import com.ibm.research.time_series.ml.model_selection.containers.univariate.UnivariateForecastingModelContainer;
import com.ibm.research.time_series.ml.model_selection.selection.multivariate.ARIMAXModelSelector;
import com.ibm.research.time_series.ml.model_selection.selection.multivariate.VARModelSelector;
import com.ibm.research.time_series.ml.model_selection.selection.univariate.ComponentFilter;
import com.ibm.research.time_series.ml.model_selection.selection.univariate.ForecastComponentFilter;
import com.ibm.research.time_series.ml.model_selection.selection.univariate.UnivariateModelSelector;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.function.IntToDoubleFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.*;

class ModelSelectionTest {

    private static TimeSeries<Double> series(int n, IntToDoubleFunction f) {
        // Values are f(0)..f(n-1), in order.
        return TimeSeries.list(IntStream.range(0, n).mapToObj(f::applyAsDouble).collect(Collectors.toList()));
    }

    private static ComponentFilter filterOf(UnivariateForecastingModelContainer best) {
        // Assumes the chosen model's algorithm implements ForecastComponentFilter; otherwise the
        // cast throws ClassCastException.
        return ((ForecastComponentFilter) best.getModel().getAlgorithm()).getComponentFilter();
    }

    @Test
    void univariateSelectorPicksASeasonalModelAndForecastsIt() {
        // A period-12 sine of amplitude 10 on a line of slope 0.5, plus a deterministic ripple
        // ((7t mod 5) * 0.1, at most 0.4) so the data is not perfectly smooth.
        IntToDoubleFunction f = t -> 100 + 10 * Math.sin(2 * Math.PI * t / 12) + 0.5 * t + ((t * 7) % 5) * 0.1;
        UnivariateForecastingModelContainer best = new UnivariateModelSelector(series(96, f),
                new ModelOptions(12, 0.9, -1, false, Locale.US)).findBest();
        assertEquals(12, best.getSeasonLength());
        assertEquals(ComponentFilter.NONE, filterOf(best));
        assertTrue(best.getAccuracyMetrics().MASE() < 0.2);
        // triples (upper, forecast, lower) for ticks 96..107
        double[] forecasts = best.getForecasts();
        // 12 forecast ticks times 3 values per triple gives 36.
        assertEquals(36, forecasts.length);
        for (int i = 0; i < 12; i++) {
            // The middle entry of each triple must be within 1.0 of the true value at tick 96 + i.
            assertEquals(f.applyAsDouble(96 + i), forecasts[3 * i + 1], 1.0);
            // Bounds must bracket the forecast: upper >= forecast >= lower.
            assertTrue(forecasts[3 * i] >= forecasts[3 * i + 1] && forecasts[3 * i + 1] >= forecasts[3 * i + 2]);
        }
    }

    @Test
    void univariateSelectorKeepsOnlyTheTrendOfALine() {
        UnivariateForecastingModelContainer best = new UnivariateModelSelector(series(40, t -> 10 + 0.5 * t), new ModelOptions(3)).findBest();
        // -1 means no season length was chosen for the line.
        assertEquals(-1, best.getSeasonLength());
        assertEquals(ComponentFilter.SEASONALITY, filterOf(best));
        double[] forecasts = best.getForecasts();
        // Here the forecasts are plain values, three of them, not triples.
        assertEquals(3, forecasts.length);
        for (int i = 0; i < 3; i++) {
            // The line continues from tick 40: 10 + 0.5 * 40 = 30, then 30.5 and 31.
            assertEquals(30 + 0.5 * i, forecasts[i], 1e-6);
        }
    }

    @Test
    void multivariateSelectorsForecastAndTheirDemosPrint() throws Exception {
        List<List<Double>> rows = IntStream.range(0, 60).mapToObj(i -> {
            // Both regressors cycle through small integers, and y is an exact linear function of
            // them with no noise. For example, i = 1 gives x1 = 4, x2 = 6, y = 1 + 8 + 3 = 12.
            double x1 = i * 37 % 11, x2 = i * 13 % 7;
            return Arrays.asList(1 + 2 * x1 + 0.5 * x2, x1, x2);
        }).collect(Collectors.toList());
        ARIMAXModelSelector arimax = new ARIMAXModelSelector(TimeSeries.list(rows), new ModelOptions(2, 0.9, -1, false, Locale.US));
        assertTrue(arimax.modelExists());
        // a confidence level other than -1 fills only the middle of each triple; the regressors
        // are those of the last two rows
        double[] forecasts = arimax.findBest().getForecasts();
        // Because y is exactly linear in the regressors, the forecast at rows 58 and 59 must
        // reproduce their y values.
        assertArrayEquals(new double[]{0, rows.get(58).get(0), 0, 0, rows.get(59).get(0), 0}, forecasts, 1e-6);

        // with autocorrelated noise, test row i is forecast i + 1 steps past the 48 training rows
        Random r = new Random(7);
        // A one-element array lets the lambda carry AR(1) noise state: each step is e = 0.8 * e +
        // N(0,1).
        double[] e = new double[1];
        List<List<Double>> noisy = rows.stream().map(row -> Arrays.asList(row.get(0) + (e[0] = 0.8 * e[0] + r.nextGaussian()), row.get(1), row.get(2)))
                .collect(Collectors.toList());
        double[] y = noisy.stream().mapToDouble(row -> row.get(0)).toArray();
        double[][] x = noisy.stream().map(row -> new double[]{row.get(1), row.get(2)}).toArray(double[][]::new);
        ARIMAXAlgorithm alone = new ARIMAXAlgorithm();
        // Trains on the first 48 of 60 rows, leaving 12 for testing.
        alone.trainModel(Arrays.copyOf(y, 48), Arrays.copyOf(x, 48));
        double[] expected = new double[12];
        for (int i = 0; i < 12; i++) {
            // Test row 48 + i lies i + 1 steps past the training data and is forecast with its own
            // regressors.
            expected[i] = alone.forecastAhead(i + 1, x[48 + i]);
        }
        // The selector's reported MAE must equal, to 1e-9, the MAE of this hand-built forecast.
        assertEquals(new AccuracyMetrics(Arrays.copyOfRange(y, 48, 60), expected, 0, 0).MAE(),
                new ARIMAXModelSelector(TimeSeries.list(noisy), new ModelOptions(2)).findBest().getAccuracyMetrics().MAE(), 1e-9);

        VARModelSelector var = new VARModelSelector(TimeSeries.list(rows), new ModelOptions(2));
        assertTrue(var.modelExists());
        // Two steps times a triple each gives 6 values.
        assertEquals(6, var.findBest().getForecasts().length);

        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on so the demo output reaches the buffer before it is read.
        System.setOut(new PrintStream(out, true));
        try {
            ARIMAXModelSelector.main();
            VARModelSelector.main();
        } finally {
            // Restoring in finally keeps later tests printing to the real stdout even if a demo
            // throws.
            System.setOut(stdout);
        }
        // \R matches any line-break sequence, so the split does not depend on the platform's line
        // ending.
        String[] lines = out.toString().trim().split("\\R");
        assertEquals(7, lines.length);
        // The first line must show a six-value prediction with zeros in the outer slots of each
        // triple.
        assertTrue(lines[0].matches("Prediction == \\[0\\.0, [-0-9.E]+, 0\\.0, 0\\.0, [-0-9.E]+, 0\\.0\\]"), lines[0]);
        for (int i = 1; i < 7; i++) {
            // parseDouble throws NumberFormatException on a non-numeric line, which fails the
            // test.
            Double.parseDouble(lines[i]);
        }
    }
}
