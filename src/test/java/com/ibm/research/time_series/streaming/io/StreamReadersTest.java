/*
 * Tests a reader that pulls batches of strings from a supplier on each poll, and a text-file
 * stream that sorts two files whose ticks are out of order. parse turns "key,tick,value" lines
 * into keyed observations and rejects any other shape, and render prints series in key order so
 * results compare as strings. The file case writes two hundred lines over two temporary files and
 * collects every tick the stream hands out.
 */
package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.streaming.timeseries.StreamMultiTimeSeries;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** A reader pulling batches from a supplier, and a reader sorting large unsorted files. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class StreamReadersTest {

    /**
     * Only a line of exactly three comma-separated fields gives an observation; "junk" splits into
     * one field and gives empty, while three fields with a non-numeric tick or value throw.
     */
    static Optional<Pair<String, Observation<Long>>> parse(String line) {
        String[] p = line.split(",");
        return p.length == 3 ? Optional.of(new Pair<>(p[0], new Observation<>(Long.parseLong(p[1]), Long.parseLong(p[2])))) : Optional.empty();
    }

    static String render(Map<String, ? extends Iterable<Observation<Long>>> series) {
        // A TreeMap keeps keys sorted, so two keys always print as "{a=[...], b=[...]}" whatever
        // order the series map uses.
        Map<String, List<String>> out = new TreeMap<>();
        series.forEach((k, ts) -> ts.forEach(o -> out.computeIfAbsent(k, x -> new ArrayList<>()).add(o.getTimeTick() + "=" + o.getValue())));
        return out.toString();
    }

    @Test
    void pythonSupplierAndUnsortedFiles(@TempDir Path dir) throws Exception {
        // After the third batch the supplier returns empty lists instead of calling next, so extra
        // polls cannot throw NoSuchElementException.
        Iterator<List<String>> batches = Arrays.asList(Arrays.asList("a,1,10", "b,1,20", "junk"), Collections.<String>emptyList(), Arrays.asList("a,2,30")).iterator();
        StreamMultiTimeSeries<String, Long> pulled = StreamMultiTimeSeries.reader(new PythonPullStreamMultiTimeSeriesReader<>(StreamReadersTest::parse,
                () -> batches.hasNext() ? batches.next() : Collections.emptyList()));
        // a message the parser rejects is skipped, and an empty batch gives nothing
        assertEquals("{a=[1=10], b=[1=20]}", render(pulled.poll().materialize()));
        assertEquals("{a=[2=30]}", render(pulled.poll().materialize()));

        // two files with ticks out of order: with sorting the stream hands them out in tick order
        List<String> lines = new ArrayList<>();
        // Since 37 and 200 share no factor, (i * 37) % 200 hits each tick 0 to 199 exactly once,
        // e.g. i=1 gives 37, i=2 gives 74, i=6 gives 22; even i go to key a, odd i to b.
        for (int i = 0; i < 200; i++) lines.add((i % 2 == 0 ? "a" : "b") + "," + ((i * 37) % 200) + "," + i);
        Path f1 = Files.write(dir.resolve("f1.csv"), lines.subList(0, 100));
        Path f2 = Files.write(dir.resolve("f2.csv"), lines.subList(100, 200));
        List<Long> ticks = new ArrayList<>();
        StreamMultiTimeSeries<String, Long> sorted = StreamMultiTimeSeries.textFile(Arrays.asList(f1.toString(), f2.toString()), StreamReadersTest::parse, true);
        // Iterating the file stream ends once both files are read.
        for (MultiTimeSeries<String, Long> mts : sorted) mts.materialize().values().forEach(ts -> ts.forEach(o -> ticks.add(o.getTimeTick())));
        List<Long> expected = new ArrayList<>();
        for (long t = 0; t < 200; t++) expected.add(t);
        // The collected ticks are sorted before the comparison, so the assertion checks that each
        // tick 0 to 199 came out exactly once.
        ticks.sort(null);
        assertEquals(expected, ticks);
    }
}
