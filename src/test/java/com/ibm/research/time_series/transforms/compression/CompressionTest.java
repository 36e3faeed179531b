/*
 * Writes double and string series through the gorilla, regression and constant write formats into
 * a temporary directory, then reads them back with the matching readers. The gorilla test checks
 * reader bounds, a bounded middle range, repeated reads from one reader, a series starting at tick
 * 0, and a failure on a missing file. The second test checks that a two-piece linear series is
 * stored as two lines and decodes back to values on those lines. It also checks that the constant
 * format stores runs of equal strings as start,end,value lines and expands them tick by tick.
 */
package com.ibm.research.time_series.transforms.compression;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class CompressionTest {

    /**
     * Collects what is left of an iterator into a list, so a whole read can be compared with one
     * equals.
     */
    static List<Observation<Double>> drain(Iterator<Observation<Double>> it) {
        List<Observation<Double>> list = new ArrayList<>();
        it.forEachRemaining(list::add);
        return list;
    }

    @Test
    @Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void gorillaGivesBackEveryObservationOnEveryRead(@TempDir Path dir) {
        // 2500 observations: two full blocks of 1000 and a last one of 500, with irregular ticks
        Random random = new Random(9);
        TSBuilder<Double> builder = Observations.newBuilder();
        long tick = 100;
        for (int i = 0; i < 2500; i++) {
            // Ticks strictly increase from past 100. Each step adds 11, except on every seventh
            // observation (i = 0, 7, 14, ...), where it adds between 1 and 5000.
            tick += 1 + (i % 7 == 0 ? random.nextInt(5000) : 10);
            // Every fifth value is a repeated 42.0; the others are gaussians scaled and rounded to
            // two decimals. For example, a draw of 0.1234 becomes round(123.4) / 100 = 1.23.
            builder.add(tick, i % 5 == 0 ? 42.0 : Math.round(random.nextGaussian() * 1000) / 100.0);
        }
        TimeSeries<Double> ts = builder.result().toTimeSeries();
        List<Observation<Double>> expected = ts.materialize().toList();
        String path = new File(dir.toFile(), "series.gorilla").getPath();
        ts.write().save(WriteFormats.gorilla(path));

        GorillaTimeSeriesReader reader = new GorillaTimeSeriesReader(path);
        assertEquals(expected.get(0).getTimeTick(), reader.start());
        // After the loop, tick holds the last tick written, so the reader's end must equal it.
        assertEquals(tick, reader.end());
        assertEquals(expected, drain(reader.read(reader.start(), reader.end(), false)));
        // a second read of a middle range, bounded between observations, then the whole again
        long from = expected.get(1500).getTimeTick() - 1;
        List<Observation<Double>> middle = drain(reader.read(from, expected.get(2100).getTimeTick() + 1, false));
        assertEquals(expected.subList(1500, 2101), middle);
        // Reading the whole range again after a partial read shows that the reader keeps no
        // position from one read to the next.
        assertEquals(expected, drain(reader.read(reader.start(), reader.end(), false)));
        Iterator<Observation<Double>> it = reader.read(reader.start(), reader.end(), false);
        // hasNext is called twice before next, so it must neither consume nor skip an observation.
        assertTrue(it.hasNext());
        assertTrue(it.hasNext());
        assertEquals(expected.get(0), it.next());
        assertEquals(expected, TimeSeries.reader(new GorillaTimeSeriesReader(path)).materialize().toList());

        // a series whose first observation is at tick 0
        TimeSeries<Double> fromZero = Observations.<Double>newBuilder().add(0, 1.5).add(3, 2.5).add(6, -4.0).add(9, 2.5).result().toTimeSeries();
        String zeroPath = new File(dir.toFile(), "zero.gorilla").getPath();
        fromZero.write().save(WriteFormats.gorilla(zeroPath));
        assertEquals(fromZero.materialize().toList(), TimeSeries.reader(new GorillaTimeSeriesReader(zeroPath)).materialize().toList());

        // a missing file fails where the reader is made
        assertThrows(UncheckedIOException.class, () -> new GorillaTimeSeriesReader(new File(dir.toFile(), "missing").getPath()));
    }

    @Test
    void regressionAndConstantFormatsRoundTrip(@TempDir Path dir) throws Exception {
        TSBuilder<Double> builder = Observations.newBuilder();
        for (int i = 0; i <= 20; i++) {
            // Values rise by 0.5 from 1.0 to 6.0 at i = 10, then fall by 2.0 to -14.0 at i = 20,
            // on ticks 0 to 40 in steps of 2. This gives two straight pieces that meet at tick 20.
            builder.add(i * 2L, i <= 10 ? 1.0 + 0.5 * i : 6.0 - 2.0 * (i - 10));
        }
        TimeSeries<Double> ts = builder.result().toTimeSeries();
        String regressionPath = new File(dir.toFile(), "series.regression").getPath();
        ts.write().option("maxError", 0.01).save(WriteFormats.regression(regressionPath));
        // With maxError 0.01 the two straight pieces fit in two lines of the file.
        assertEquals(2, Files.readAllLines(new File(regressionPath).toPath()).size());
        // The decoded series has 41 observations, one per tick from 0 to 40, rather than the 21
        // that were written.
        List<Observation<Double>> decoded = TimeSeries.reader(new RegressionTimeSeriesReader(regressionPath, 1)).materialize().toList();
        assertEquals(41, decoded.size());
        for (Observation<Double> o : decoded) {
            // Halving a tick maps it back to the builder's index, so odd ticks check values
            // between written points. For example, tick 21 gives x = 10.5 and expects 6.0 - 2.0 *
            // 0.5 = 5.0.
            double x = o.getTimeTick() / 2.0;
            assertEquals(x <= 10 ? 1.0 + 0.5 * x : 6.0 - 2.0 * (x - 10), o.getValue(), 1e-9);
        }

        TSBuilder<String> states = Observations.newBuilder();
        states.add(0, "on").add(3, "on").add(5, "off").add(9, "on");
        String constantPath = new File(dir.toFile(), "series.constant").getPath();
        states.result().toTimeSeries().write().save(WriteFormats.constant(constantPath));
        // The two on values at ticks 0 and 3 merge into one run, 0,3,on. The off at 5 and the on
        // at 9 each form a run that starts and ends on its own tick.
        assertEquals(Arrays.asList("0,3,on", "5,5,off", "9,9,on"), Files.readAllLines(new File(constantPath).toPath()));
        List<String> expanded = new ArrayList<>();
        TimeSeries.reader(new ConstantTimeSeriesReader<>(constantPath, s -> s, 1)).materialize()
                .forEach(o -> expanded.add(o.getTimeTick() + "=" + o.getValue()));
        // Each value holds on every tick until the next run starts: on covers 0 to 4 although its
        // run ends at 3, and off covers 5 to 8.
        assertEquals(Arrays.asList("0=on", "1=on", "2=on", "3=on", "4=on", "5=off", "6=off", "7=off", "8=off", "9=on"), expanded);
    }
}
