/*
 * Checks the text-file readers for single and multiple series: unsorted and sequential files, gzip
 * input, one value per line, and compressed spans. It also checks the cache and how a sequential
 * reader treats range ends. Parse functions turn a line into an optional observation, a span, or a
 * key with an observation, and the readers are wrapped by TimeSeries.reader or MultiTimeSeries
 * factories. Raw reader iterators are drained through read to inspect exactly which lines a range
 * returns.
 */
package com.ibm.research.time_series.core.timeseries;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.TextFileSequentialTimeSeriesReader;
import unnamed.TextFileSequentialValueTimeSeriesReader;

class TextFileReadersTest {

    @TempDir
    Path dir;

    /**
     * Writes the content, replacing any earlier file of that name, and returns the path. The cache
     * test relies on this to change a file that is already being read.
     */
    private String file(String name, String content) throws IOException {
        Path p = dir.resolve(name);
        Files.writeString(p, content);
        return p.toString();
    }

    static <T> List<Long> ticks(ObservationCollection<T> oc) {
        return oc.stream().map(Observation::getTimeTick).collect(Collectors.toList());
    }

    static <T> List<T> values(ObservationCollection<T> oc) {
        return oc.stream().map(Observation::getValue).collect(Collectors.toList());
    }

    /**
     * A line with exactly two comma fields becomes an observation, and any other line gives empty.
     * A two-field header such as "tick,value" would throw NumberFormatException, so files with
     * such a header pass a skip count of 1.
     */
    static Optional<Observation<String>> tickValue(String line) {
        String[] p = line.split(",");
        return p.length == 2 ? Optional.of(new Observation<>(Long.parseLong(p[0]), p[1])) : Optional.empty();
    }

    /**
     * Takes the start tick, end tick and value from three comma fields, with no check for missing
     * fields.
     */
    static Pair<Long[], Double> span(String line) {
        String[] p = line.split(",");
        return new Pair<>(new Long[] { Long.parseLong(p[0]), Long.parseLong(p[1]) }, Double.parseDouble(p[2]));
    }

    static Optional<Pair<String, Observation<String>>> keyTickValue(String line) {
        String[] p = line.split(",");
        return Optional.of(new Pair<>(p[0], new Observation<>(Long.parseLong(p[1]), p[2])));
    }

    @Test
    void readsSingleSeriesFromTextFiles() throws IOException {
        // unsorted file with a header line
        String unsorted = file("u.csv", "tick,value\n3,c\n1,a\n2,b\n");
        BoundTimeSeries<String> u = TimeSeries.reader(new TextFileUnsortedTimeSeriesReader<>(unsorted, TextFileReadersTest::tickValue, 1)).materialize();
        assertEquals(List.of("a", "b", "c"), values(u));
        String headerOnly = file("e.csv", "tick,value\n");
        assertEquals(List.of(), values(TimeSeries.reader(new TextFileUnsortedTimeSeriesReader<>(headerOnly, TextFileReadersTest::tickValue, 1)).materialize()));

        // sequential file, gzip-compressed, read over a range
        Path gz = dir.resolve("s.csv.gz");
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(gz))) {
            out.write("h\n1,a\n2,b\n4,d\n6,f\n8,h\n".getBytes());
        }
        // The header line "h" is skipped by the count of 1, and the gzip file is read the same way
        // as plain text. The range 2 to 7 gives ticks 2, 4 and 6.
        TimeSeries<String> s = TimeSeries.reader(new TextFileSequentialTimeSeriesReader<>(gz.toString(), TextFileReadersTest::tickValue, 1));
        assertEquals(List.of("b", "d", "f"), values(s.materialize(2, 7)));
        assertEquals(List.of(1L, 2L, 4L, 6L, 8L), ticks(s.materialize()));

        // one value per line; ticks count the parsed values
        String v = file("v.txt", "1.5\nx\n2.5\n");
        // The line "x" parses to empty and gets no tick, so 2.5 takes tick 1, not 2.
        TimeSeries<Double> vs = TimeSeries.reader(new TextFileSequentialValueTimeSeriesReader<>(v,
                line -> line.equals("x") ? Optional.<Double>empty() : Optional.of(Double.parseDouble(line)), 0));
        assertEquals(List.of(0L, 1L), ticks(vs.materialize()));
        assertEquals(List.of(1.5, 2.5), values(vs.materialize()));

        // compressed series: each line covers the ticks [start, end]
        String spans = "0,4,1.0\n5,9,2.0\n10,14,3.0\n";
        Path cgz = dir.resolve("c.csv.gz");
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(cgz))) {
            out.write(spans.getBytes());
        }
        for (String c : List.of(file("c.csv", spans), cgz.toString())) {
            // Each line covers its ticks from start to end and is placed at its start tick. The
            // range 5 to 12 overlaps the spans starting at 5 and 10 but not the span 0 to 4. The
            // loop checks both the plain and the gzip copy of the same lines.
            TimeSeries<Double> cs = TimeSeries.reader(new CompressedTimeSeriesReader<Double>(c, line -> {
                String[] p = line.split(",");
                return new Pair<>(new Long[] { Long.parseLong(p[0]), Long.parseLong(p[1]) }, Double.parseDouble(p[2]));
            }));
            assertEquals(List.of(5L, 10L), ticks(cs.materialize(5, 12)));
            BoundTimeSeries<Double> all = cs.materialize();
            assertEquals(List.of(0L, 5L, 10L), ticks(all));
            assertEquals(List.of(1.0, 2.0, 3.0), values(all));
            // a range inside one span gives that span only; the end is the last span's end tick
            CompressedTimeSeriesReader<Double> inside = new CompressedTimeSeriesReader<>(c, TextFileReadersTest::span);
            assertEquals(List.of(2.0), read(inside.read(6, 8, false)));
            assertEquals(14L, inside.end());
            // asking hasNext twice before each next keeps each line once
            CompressedTimeSeriesReader<Double> twice = new CompressedTimeSeriesReader<>(c, TextFileReadersTest::span);
            Iterator<Observation<Double>> it = twice.read(0, 14, false);
            while (it.hasNext() && it.hasNext()) {
                it.next();
            }
            assertEquals(List.of(1.0, 2.0, 3.0), read(twice.read(0, 14, false)));
        }
    }

    @Test
    void readsMultiSeriesThroughMultiTimeSeries() throws IOException {
        String unsorted = file("m.csv", "b,2,y\na,3,z\na,1,x\nb,1,w\n");
        // Lines are grouped by their first field and ordered by tick within each key, so key "a"
        // gives x at tick 1 and z at tick 3.
        MultiTimeSeries<String, String> m = MultiTimeSeries.textFile(unsorted, TextFileReadersTest::keyTickValue, 0);
        Map<String, List<String>> got = m.reduce(TextFileReadersTest::values);
        assertEquals(Map.of("a", List.of("x", "z"), "b", List.of("w", "y")), got);

        String sorted = file("ms.csv", "a,1,x\nb,1,w\nb,2,y\na,3,z\n");
        // The lines here are already in tick order, and the extra true argument is passed for that
        // case. The range 2 to 3 on key "a" gives only tick 3.
        MultiTimeSeries<String, String> ms = MultiTimeSeries.textFile(sorted, TextFileReadersTest::keyTickValue, 0, true);
        assertEquals(List.of("z"), values(ms.getTimeSeries("a").materialize(2, 3)));
        assertEquals(List.of("w", "y"), values(ms.getTimeSeries("b").materialize()));

        String vals = file("mv.csv", "a,5\nb,6\na,7\n");
        // Ticks count values per key, so "a" gets 0 and 1 while "b" starts again at 0.
        MultiTimeSeries<String, Integer> mv = MultiTimeSeries.textFileValues(vals, line -> {
            String[] p = line.split(",");
            return Optional.of(new Pair<>(p[0], Integer.parseInt(p[1])));
        }, 0);
        assertEquals(List.of(0L, 1L), ticks(mv.getTimeSeries("a").materialize()));
        assertEquals(List.of(5, 7), values(mv.getTimeSeries("a").materialize()));
        assertEquals(List.of(6), values(mv.getTimeSeries("b").materialize()));
    }

    @Test
    void cacheServesReadsUntilUncached() throws IOException {
        String path = file("c.csv", "1,a\n2,b\n3,c\n");
        TimeSeries<String> ts = TimeSeries.reader(new TextFileSequentialTimeSeriesReader<>(path, TextFileReadersTest::tickValue, 0));
        // After cache and a read of ticks 1 to 3, the file is rewritten. The next read still
        // returns the old lower-case values until uncache makes the series read the file again.
        ts.cache();
        assertEquals(List.of("a", "b", "c"), values(ts.materialize(1, 3)));
        file("c.csv", "1,A\n2,B\n3,C\n");
        assertEquals(List.of("a", "b"), values(ts.materialize(1, 2)));
        ts.uncache();
        assertEquals(List.of("A", "B"), values(ts.materialize(1, 2)));

        // a range wholly before or after the cached ticks gives its own observations only
        String gaps = file("g.csv", "1,a\n2,b\n4,d\n6,f\n8,h\n10,j\n");
        TimeSeries<String> g = TimeSeries.reader(new TextFileSequentialTimeSeriesReader<>(gaps, TextFileReadersTest::tickValue, 0));
        g.cache();
        // The cached observations come from the file read after cache. The ranges 1 to 1 and 9 to
        // 10 then return only the ticks they hold; tick 8 is not pulled in for 9 to 10.
        assertEquals(List.of("d", "f"), values(g.materialize(4, 6)));
        assertEquals(List.of("a"), values(g.materialize(1, 1)));
        assertEquals(List.of("j"), values(g.materialize(9, 10)));
    }

    @Test
    void sequentialReaderSnapsToNeighboursOnlyWhenRangeEndsMissTicks() throws IOException {
        String path = file("s.csv", "1,a\n2,b\n2,b2\n4,d\n6,f\n8,h\n");
        TextFileSequentialTimeSeriesReader<String> r = new TextFileSequentialTimeSeriesReader<>(path, TextFileReadersTest::tickValue, 0);
        // With the last argument false, only ticks inside 3 to 7 are returned, which are 4 and 6.
        assertEquals(List.of("d", "f"), read(r.read(3, 7, false)));
        // 3 and 7 hold no tick: both neighbouring ticks come in, with all their observations
        assertEquals(List.of("b", "b2", "d", "f", "h"), read(r.read(3, 7, true)));
        // 4 and 6 hold ticks: nothing is added
        assertEquals(List.of("d", "f"), read(r.read(4, 6, true)));
        // a range past the end snaps back to the last tick
        assertEquals(List.of("h"), read(r.read(9, 12, true)));
        // start and end report the first and last ticks in the file.
        assertEquals(1L, r.start());
        assertEquals(8L, r.end());
    }

    /**
     * Drains the iterator and keeps only the values, in the order the reader gives them.
     */
    private static <T> List<T> read(java.util.Iterator<Observation<T>> it) {
        List<T> result = new java.util.ArrayList<>();
        it.forEachRemaining(o -> result.add(o.getValue()));
        return result;
    }
}
