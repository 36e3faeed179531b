/*
 * Checks that a histogram fitted to a gzip text file splits it into bins that follow time order
 * and hold similar counts, and checks the utilities for a file's start and end ticks and its
 * compression type. The TICK function is shared by the histogram, the partitioner and the
 * assertions. Histogram.init must run on the input before the partitioner uses the histogram. Each
 * written part is then sorted on its own, and the parts are joined in order.
 */
package com.ibm.research.time_series.core.io.partitioner;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.research.time_series.core.io.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.OptionalLong;
import java.util.Random;
import java.util.function.Function;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PartitionerTest {

    @TempDir
    Path dir;

    /**
     * Gives empty when the first ";" field is empty or does not start with a digit, so the header
     * line has no tick. A field such as "-5" also gives empty, and a field that starts with a
     * digit but is not a whole number throws NumberFormatException.
     */
    static final Function<String, OptionalLong> TICK = line -> {
        String[] p = line.split(";");
        return p[0].isEmpty() || !Character.isDigit(p[0].charAt(0)) ? OptionalLong.empty() : OptionalLong.of(Long.parseLong(p[0]));
    };

    @Test
    void partitionsLargeUnsortedFileByTime() throws IOException {
        // skewed ticks: most lines are early, so equal-width bins would be very uneven
        List<String> lines = new ArrayList<>();
        // The fixed seed keeps the ticks and the shuffle the same on every run. 1500 lines fall in
        // ticks 0 to 99, and 500 fall in ticks 100 to 100099.
        Random random = new Random(7);
        for (int i = 0; i < 2000; i++) {
            long tick = i < 1500 ? random.nextInt(100) : 100 + random.nextInt(100000);
            lines.add(tick + ";v" + i + ",x");
        }
        lines.add("header;not a tick");
        Collections.shuffle(lines, random);
        Path input = dir.resolve("in.csv.gz");
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(input))) {
            out.write((String.join("\n", lines) + "\n").getBytes());
        }

        Histogram histogram = new Histogram(4);
        histogram.init(List.of(input.toString()), TICK);
        HistogramTimeSeriesPartitioner partitioner = new HistogramTimeSeriesPartitioner(histogram, TICK);
        // Four bins give four part files, named from the "part" prefix and the ".out" suffix.
        List<String> parts = partitioner.partition(input.toString(), dir.resolve("part").toString(), ".out");
        assertEquals(4, parts.size());
        // Bin numbers must never fall as the tick rises, so sorted parts joined in order come out
        // in global time order. Steps of 7 cover the whole range of ticks.
        for (long t = 0; t < 100100; t += 7) {
            assertTrue(histogram.getBin(t) <= histogram.getBin(t + 7));
        }

        List<String> merged = new ArrayList<>();
        for (String part : parts) {
            List<String> sorted = Files.readAllLines(Path.of(TSPartitionerUtils.sort(part, part + ".sorted")));
            // equi-depth: no bin holds much more than its share
            assertTrue(sorted.size() < 800, "bin size " + sorted.size());
            merged.addAll(sorted);
        }
        assertEquals(2000, merged.size());
        // the original lines come back, in time order across all bins
        List<String> expected = new ArrayList<>(lines.subList(0, lines.size()));
        expected.remove("header;not a tick");
        expected.sort((a, b) -> Long.compare(TICK.apply(a).getAsLong(), TICK.apply(b).getAsLong()));
        List<Long> mergedTicks = new ArrayList<>();
        merged.forEach(l -> mergedTicks.add(TICK.apply(l).getAsLong()));
        List<Long> expectedTicks = new ArrayList<>();
        expected.forEach(l -> expectedTicks.add(TICK.apply(l).getAsLong()));
        assertEquals(expectedTicks, mergedTicks);
        assertTrue(merged.containsAll(expected));
    }

    @Test
    void startEndAndFileTypes() throws IOException {
        Path plain = dir.resolve("p.txt");
        Files.writeString(plain, "5;a\nx;b\n2;c\n9;d\n");
        // "x;b" has no tick and is skipped. The result is the smallest and largest tick, 2 and 9,
        // not those of the first and last lines.
        assertArrayEquals(new long[] { 2, 9 }, TSPartitionerUtils.getStartEndTs(plain.toString(), TICK));
        assertEquals(0, Utils.getTextFileType(plain.toString()));

        Path gz = dir.resolve("p.gz");
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(gz))) {
            out.write("5;a\n".getBytes());
        }
        // Type 0 marks a plain file and type 1 a gzip file. inferInputStream returns the
        // decompressed text.
        assertEquals(1, Utils.getTextFileType(gz.toString()));
        assertEquals("5;a", new String(Utils.inferInputStream(gz.toString()).readAllBytes()).trim());

    }
}
