/*
 * Builds streams from each kind of source: a finite reader, a plain and a keyed queue, a push
 * reader fed by another thread, a watched directory, and single and keyed text files. line parses
 * "tick,value" and skips other shapes, while keyedLine parses "key,tick,value" without checking.
 * Each source is read by a poll or a full drain and compared as rendered text; a missing file must
 * end the drain with TSRuntimeException.
 */
package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.streaming.io.PushStreamTimeSeriesReader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import static com.ibm.research.time_series.streaming.timeseries.StreamTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** Streams built from a reader, a queue, a watched directory and text files. */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class StreamSourcesTest {

    /**
     * Only two fields give an observation, so a line like "bad" is skipped rather than failing the
     * stream.
     */
    static Optional<Observation<Double>> line(String s) {
        String[] p = s.split(",");
        return p.length == 2 ? Optional.of(new Observation<>(Long.parseLong(p[0]), Double.parseDouble(p[1]))) : Optional.empty();
    }

    /**
     * The line must hold at least three fields and numeric tick and value; there is no empty case.
     */
    static Optional<Pair<String, Observation<Double>>> keyedLine(String s) {
        String[] p = s.split(",");
        return Optional.of(new Pair<>(p[0], new Observation<>(Long.parseLong(p[1]), Double.parseDouble(p[2]))));
    }

    @Test
    void buildsStreamsFromReaderQueueDirectoryAndFiles(@TempDir Path dir) throws Exception {
        // a finite reader: iteration ends once the reader has finished
        assertEquals("1:a 2:b 3:c", drain(stream(StreamTestSupport.<String>obs(1, "a", 2, "b"), obs(3, "c"))));

        // One poll takes both queued observations.
        Queue<Observation<Integer>> queue = new ConcurrentLinkedQueue<>(obs(1, 10, 2, 20));
        assertEquals("1:10 2:20", render(StreamTimeSeries.queue(queue).poll().materialize()));

        // Observations for key a come from the first and third pairs, so the keyed poll groups
        // them as 1:1 2:3.
        Queue<Pair<String, Observation<Integer>>> keyedQueue = new ConcurrentLinkedQueue<>(Arrays.asList(keyed("a", 1, 1), keyed("b", 1, 2), keyed("a", 2, 3)));
        var polled = StreamMultiTimeSeries.queue(keyedQueue).poll().materialize();
        assertEquals("1:1 2:3", render(polled.get("a")));
        assertEquals("1:2", render(polled.get("b")));

        // a push reader fed by another thread while the stream is read hands out every push once
        // (a few runs, as the race does not show every time)
        for (int run = 0; run < 5; run++) {
            // Maps each pushed int i to tick i with value i; as never finished and not finite, the
            // stream only ends when the loop stops reading it.
            PushStreamTimeSeriesReader<Integer, Integer> pushed = new PushStreamTimeSeriesReader<Integer, Integer>() {
                @Override public Optional<Observation<Integer>> parse(Integer i) { return Optional.of(new Observation<>(i, i)); }
                @Override public boolean isFinished() { return false; }
                @Override public boolean isFinite() { return false; }
            };
            StreamTimeSeries<Integer> fromPushes = StreamTimeSeries.reader(pushed);
            // Twenty thousand callbacks arrive from a second thread while this one polls.
            Thread pusher = new Thread(() -> { for (int i = 0; i < 20000; i++) pushed.callback(i); });
            pusher.start();
            int received = 0;
            for (boolean pushing = true; pushing; ) {
                // isAlive is sampled before the poll, so the loop stops only after one poll that
                // began once the pusher had ended and so sees every push.
                pushing = pusher.isAlive();
                // A batch is polled only when peek shows one, and its size is added to the running
                // total.
                received += fromPushes.peek().isPresent() ? fromPushes.poll().materialize().size() : 0;
            }
            assertEquals(20000, received);
        }

        // The directory exists before the stream starts watching it.
        Path watched = Files.createDirectory(dir.resolve("watched"));
        StreamTimeSeries<Double> fromDir = StreamTimeSeries.dir(watched.toString(), StreamSourcesTest::line);
        // The file is written outside the watched directory and moved in atomically, so the stream
        // sees it only whole; "bad" is skipped by line.
        Path staged = Files.write(dir.resolve("staged.csv"), "5,1.5\nbad\n6,2.5\n".getBytes());
        Files.move(staged, watched.resolve("in.csv"), StandardCopyOption.ATOMIC_MOVE);
        assertEquals("5:1.5 6:2.5", render(fromDir.poll().materialize()));

        Path file = Files.write(dir.resolve("data.csv"), "1,1.0\n2,2.0\n3,3.0\n".getBytes());
        // Draining a finite text file ends after its last line, giving all three readings.
        assertEquals("1:1.0 2:2.0 3:3.0", drain(StreamTimeSeries.textFile(file.toString(), StreamSourcesTest::line)));
        // a missing file ends the stream with its error
        assertThrows(TSRuntimeException.class, () -> drain(StreamTimeSeries.textFile(dir.resolve("missing.csv").toString(), StreamSourcesTest::line)));

        Path keyedFile = Files.write(dir.resolve("keyed.csv"), "a,1,1.0\nb,2,2.0\na,3,3.0\n".getBytes());
        // Lines of one file are split by key: a holds ticks 1 and 3, b tick 2.
        assertEquals("a=1:1.0 3:3.0; b=2:2.0", drainMulti(StreamMultiTimeSeries.textFile(Arrays.asList(keyedFile.toString()), StreamSourcesTest::keyedLine)));
    }

}
