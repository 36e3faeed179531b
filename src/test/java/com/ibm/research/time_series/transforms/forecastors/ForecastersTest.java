/*
 * Fits the forecasters from Forecasters to synthetic series with ticks spaced 10 apart, then
 * checks the count, ticks, rough values and bound ordering of their predictions. The double-series
 * models are linear, average, general, ARIMA and BATS. VAR runs on two-component vectors,
 * including repeated prediction and a history too long to train. A Markov forecaster runs on a
 * repeating string cycle. VectorAutoregressionModel is also driven directly through train,
 * predict, update and multi-step predict, and its main method is run with standard output
 * captured.
 */
package com.ibm.research.time_series.transforms.forecastors;

import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Prediction;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.forecasting.algorithms.average.RegularAveraging;
import com.ibm.research.time_series.forecasting.models.ForecastingModel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.IntFunction;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ForecastersTest {

    /**
     * Ticks are i * 10, so n observations end at tick 10(n - 1) and the first forecast is expected
     * at tick 10n.
     */
    static <T> TimeSeries<T> series(int n, IntFunction<T> value) {
        TSBuilder<T> builder = Observations.newBuilder();
        for (int i = 0; i < n; i++) {
            builder.add(i * 10L, value.apply(i));
        }
        return builder.result().toTimeSeries();
    }

    /**
     * Checks both the number of predictions and, for each one, that lower bound <= value <= upper
     * bound.
     */
    static void assertBounded(ObservationCollection<Prediction<Double>> predictions, int n) {
        assertEquals(n, predictions.size());
        for (Observation<Prediction<Double>> p : predictions) {
            assertTrue(p.getValue().getLowerBound() <= p.getValue().getValue());
            assertTrue(p.getValue().getValue() <= p.getValue().getUpperBound());
        }
    }

    @Test
    void univariateModelsForecastWithBounds() {
        Random random = new Random(3);
        TimeSeries<Double> line = series(100, i -> 2.0 * i + 1 + random.nextGaussian() * 0.01);
        ObservationCollection<Prediction<Double>> linear = line.forecast(3, Forecasters.linear());
        assertBounded(linear, 3);
        assertEquals(1000L, linear.first().getTimeTick());
        assertEquals(201.0, linear.first().getValue().getValue(), 0.5);

        TimeSeries<Double> level = series(100, i -> 5.0 + random.nextGaussian() * 0.1);
        ObservationCollection<Prediction<Double>> average = level.forecast(2, Forecasters.average());
        assertBounded(average, 2);
        // The level noise has a deviation of 0.1 around 5.0, so the average forecast stays within
        // 0.1 of 5.0.
        assertEquals(5.0, average.last().getValue().getValue(), 0.1);
        assertBounded(level.forecast(2, Forecasters.general(new ForecastingModel(new RegularAveraging()))), 2);
        assertBounded(level.forecast(2, Forecasters.arima()), 2);

        // The series is a sine with a period of 12 samples around a level of 10, plus small noise.
        TimeSeries<Double> seasonal = series(200, i -> 10 + Math.sin(2 * Math.PI * i / 12) + random.nextGaussian() * 0.05);
        assertBounded(seasonal.forecast(4, Forecasters.bats(120, false)), 4);
    }

    @Test
    void vectorAndMarkovModelsForecast() {
        Random random = new Random(4);
        TimeSeries<List<Double>> vectors = series(40, i -> Arrays.asList(i + random.nextGaussian() * 0.1, 2.0 * i + random.nextGaussian() * 0.1));
        ObservationCollection<Prediction<List<Double>>> var = vectors.forecast(2, Forecasters.var(2));
        assertEquals(2, var.size());
        // Forty vectors end at tick 390, so the first forecast is at 400. Continuing the
        // components i and 2i gives about 40 and 80.
        assertEquals(400L, var.first().getTimeTick());
        assertEquals(40.0, var.first().getValue().getValue().get(0), 1.0);
        assertEquals(80.0, var.first().getValue().getValue().get(1), 2.0);
        assertEquals(2, vectors.forecast(1, Forecasters.var()).first().getValue().getValue().size());
        // a trained model predicts the same forecasts each time it is asked
        ObservationForecastingModel<List<Double>> trained = Forecasters.var(2);
        // trainModel returns true once training succeeds. A separate var(2) model trained on the
        // same observations must then predict the same values that forecast gave above.
        assertTrue(trained.trainModel(vectors.materialize()));
        assertEquals(var.stream().map(p -> p.getValue().getValue()).collect(Collectors.toList()), trained.predict(2, 0.95).stream().map(p -> p.getValue().getValue()).collect(Collectors.toList()));
        // Asking a second time shows that predict leaves the trained model's state unchanged.
        assertEquals(var.stream().map(p -> p.getValue().getValue()).collect(Collectors.toList()), trained.predict(2, 0.95).stream().map(p -> p.getValue().getValue()).collect(Collectors.toList()));
        // a history as long as the series cannot be trained on
        RuntimeException untrainable = assertThrows(RuntimeException.class, () -> series(3, i -> Arrays.asList(1.0 * i, 2.0)).forecast(1, Forecasters.var(5)));
        // A history of 5 on only 3 observations fails when forecast trains the model, and the
        // failure surfaces as an exception.
        assertTrue(untrainable.getMessage().contains("could not be trained"));

        // The values cycle a, b, c and the ninth value, at i = 8, is c, so continuing the cycle
        // gives a, b, c, a.
        TimeSeries<String> cycle = series(9, i -> i % 3 == 0 ? "a" : i % 3 == 1 ? "b" : "c");
        List<String> next = cycle.forecast(4, Forecasters.<String>markov(2)).stream().map(p -> p.getValue().getValue())
                .collect(Collectors.toList());
        assertEquals(Arrays.asList("a", "b", "c", "a"), next);
        // A single observation is not enough for markov(2) to forecast from.
        assertThrows(RuntimeException.class, () -> series(1, i -> "a").forecast(1, Forecasters.<String>markov(2)));
    }

    @Test
    void vectorAutoregressionTrainsPredictsAndUpdates() {
        // Rows are the two variables and columns are 30 samples of sin and cos of i / 3.
        double[][] values = new double[2][30];
        for (int i = 0; i < 30; i++) {
            values[0][i] = Math.sin(i / 3.0);
            values[1][i] = Math.cos(i / 3.0);
        }
        VectorAutoregressionModel model = VectorAutoregressionModel.train(values, 2);
        assertEquals(2, model.getNumVars());
        double[] first = model.predict();
        // A plain predict does not change the model, so a second call gives the same array.
        assertArrayEquals(first, model.predict(), 1e-12);
        // After samples 0 to 29 the next is i = 30, so the expected values are sin(30 / 3) =
        // sin(10) and cos(10).
        assertEquals(Math.sin(10.0), first[0], 0.05);
        assertEquals(Math.cos(10.0), first[1], 0.05);
        // update appends the true sample for i = 30, so the next prediction is for i = 31.
        model.update(new double[]{Math.sin(10.0), Math.cos(10.0)});
        assertEquals(Math.sin(31 / 3.0), model.predict()[0], 0.05);
        // forecasting several steps shifts each forecast into the history
        assertEquals(Math.sin(32 / 3.0), model.predict(2)[0], 0.05);
        // Because predict(2) kept its forecasts in the history, this single step is for i = 33,
        // not i = 32.
        assertEquals(Math.sin(33 / 3.0), model.predict()[0], 0.05);
        // An update must give one value per variable; one value for two variables fails.
        assertThrows(RuntimeException.class, () -> model.update(new double[]{1}));
        // Training with 20 instead of 2 on only 30 samples is rejected.
        assertThrows(RuntimeException.class, () -> VectorAutoregressionModel.train(values, 20));
    }

    @Test
    void vectorAutoregressionDemoPrintsSixForecasts() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Standard output goes to a buffer so the lines that main prints can be counted. The
        // finally block restores the old stream even if main throws.
        System.setOut(new PrintStream(buffer));
        try {
            VectorAutoregressionModel.main();
        } finally {
            System.setOut(out);
        }
        // \R matches any line break, so the count does not depend on the platform's line
        // separator.
        String[] lines = buffer.toString().trim().split("\\R");
        assertEquals(6, lines.length);
        assertEquals(3, lines[5].split(",").length);
        assertNotEquals(lines[1], lines[2]);
    }
}
