/*
 * Covers the ways a stream is consumed: peek and poll on a queue-backed stream, draining,
 * observation streams, and sinks added with addSink or addSinks and driven by run() or drain.
 * System.out is redirected while the console sink runs and restored in a finally block, so only
 * that sink's output is captured. Sink output goes to queues, byte buffers and a logger writing to
 * a buffer, each compared as text. The last checks count how often a sink sees each observation
 * when windows, a join or groupBy sit downstream of it.
 */
package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.streaming.datasinks.DataSinks;
import com.ibm.research.time_series.streaming.datasinks.MultiDataSinks;
import com.ibm.research.time_series.streaming.functions.DataSink;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.simple.SimpleLogger;
import org.apache.logging.log4j.util.PropertiesUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.IntFunction;

import static com.ibm.research.time_series.streaming.timeseries.StreamTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

/** Consuming a stream by polling, iterating, observation streams and sinks. */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class StreamConsumeTest {

    @Test
    void pollPeekIterateAndSinks() {
        // A concurrent queue lets the test add observations after the stream exists; each poll
        // reads what the queue holds then.
        Queue<Observation<Integer>> queue = new ConcurrentLinkedQueue<>(ints(1, 1, 2, 2));
        StreamTimeSeries<Integer> doubled = StreamTimeSeries.queue(queue).map(v -> v * 2);
        // The peeked batch already has map applied, so values 1 and 2 show as 2 and 4.
        assertEquals("1:2 2:4", render(doubled.peek().get().materialize()));
        // peeking does not consume; polling does
        assertEquals("1:2 2:4", render(doubled.poll().materialize()));
        // The poll consumed both queued observations, so peek finds nothing until (3, 3) is added
        // and the next poll gives 3:6.
        assertFalse(doubled.peek().isPresent());
        queue.addAll(ints(3, 3));
        assertEquals("3:6", render(doubled.poll().materialize()));
        // what a peek read is still handed out afterwards
        StreamTimeSeries<Integer> peeked = stream(ints(1, 1));
        peeked.peek();
        assertEquals("1:1", drain(peeked));

        List<String> observed = new ArrayList<>();
        // The explicit type witness on the first obs call fixes the generic value type to String
        // for the whole stream.
        stream(StreamTestSupport.<String>obs(1, "a"), obs(2, "b")).toObservationStream().forEach(o -> observed.add(o.getTimeTick() + ":" + o.getValue()));
        assertEquals(Arrays.asList("1:a", "2:b"), observed);

        List<String> keyedObserved = new ArrayList<>();
        // The single batch lists tick 2 before tick 1, yet the multi-observation stream hands out
        // k1@1 before k2@2.
        stream(ints(2, 2, 1, 1)).groupBy(v -> "k" + v).toMultiObservationStream().forEach(p -> keyedObserved.add(p.left + "@" + p.right.getTimeTick()));
        assertEquals(Arrays.asList("k1@1", "k2@2"), keyedObserved);

        // sinks see every batch as it is computed, run() only drives the stream
        Queue<Observation<Integer>> sunk = new ConcurrentLinkedQueue<>();
        // Separate buffers catch the output-stream sink, the console sink and the logger sink.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(), console = new ByteArrayOutputStream(), log = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // The auto-flushing PrintStream makes each console line reach the buffer as it is printed.
        System.setOut(new PrintStream(console, true));
        try {
            // The logger accepts every level and writes to the log buffer, so the assertion below
            // can find "INFO l1" and "INFO l2" in its text.
            SimpleLogger logger = new SimpleLogger("sink", Level.ALL, false, false, false, false, "", null, new PropertiesUtil(new Properties()), new PrintStream(log, true));
            List<DataSink<Integer>> sinks = Arrays.asList(DataSinks.console(o -> "c" + o.getValue()), DataSinks.logger(logger, Level.INFO, o -> "l" + o.getValue()));
            // Four sinks sit on the same two-batch stream, and run() only drives it so each sink
            // sees both observations.
            stream(ints(1, 1), ints(2, 2)).addSink(DataSinks.queue(sunk)).addSink(DataSinks.outputStream(bytes, o -> o.getTimeTick() + "=" + o.getValue())).addSinks(sinks).run();
        } finally {
            System.setOut(stdout);
        }
        assertEquals("1:1 2:2", sunk.stream().map(o -> o.getTimeTick() + ":" + o.getValue()).reduce((a, b) -> a + " " + b).get());
        // Line separators are normalised to "\n" so the expectation holds on every platform.
        assertEquals("1=1\n2=2\n", bytes.toString().replace(System.lineSeparator(), "\n"));
        assertEquals("c1\nc2\n", console.toString().replace(System.lineSeparator(), "\n"));
        assertTrue(log.toString().contains("INFO l1") && log.toString().contains("INFO l2"), log.toString());
        // a sink on a reader, and one on a derived stream, gets every observation once, though the
        // windows downstream keep them buffered
        Queue<Observation<Integer>> once = new ConcurrentLinkedQueue<>();
        // six.apply(m) gives six one-observation batches with tick t and value t * m, e.g. m=10
        // gives values 10 to 60.
        IntFunction<StreamTimeSeries<Integer>> six = m -> stream(ints(1, m), ints(2, 2 * m), ints(3, 3 * m), ints(4, 4 * m), ints(5, 5 * m), ints(6, 6 * m));
        for (boolean derived : new boolean[] {false, true}) {
            // The first pass puts the sink on the reader, the second on the negated stream;
            // windows of four keep observations buffered, yet the queue gets 1..6 then -1..-6 once
            // each.
            drain((derived ? six.apply(1).map(v -> -v) : six.apply(1)).addSink(DataSinks.queue(once)).segment(4, 4).transform(StreamWindowTest.SUM));
        }
        // so does one on a join, and one on groupBy
        six.apply(1).innerJoin(six.apply(10), (l, r) -> l + r).addSink(DataSinks.queue(once)).segment(4, 4).run();
        // The join sink sees each sum once: 1+10=11 up to 6+60=66.
        assertEquals("1 2 3 4 5 6 -1 -2 -3 -4 -5 -6 11 22 33 44 55 66", once.stream().map(o -> "" + o.getValue()).reduce((a, b) -> a + " " + b).get());
        Queue<Pair<Boolean, Observation<Integer>>> grouped = new ConcurrentLinkedQueue<>();
        // The sink on the parity-keyed stream sees all six observations once, in tick order,
        // though windows of two buffer them downstream.
        six.apply(1).groupBy(v -> v % 2 == 0).addSink(MultiDataSinks.queue(grouped)).segment(2, 2).run();
        assertEquals("false@1 true@2 false@3 true@4 false@5 true@6", grouped.stream().map(p -> p.left + "@" + p.right.getTimeTick()).reduce((a, b) -> a + " " + b).get());

        Queue<Pair<String, Observation<Integer>>> keyedSunk = new ConcurrentLinkedQueue<>();
        ByteArrayOutputStream keyedBytes = new ByteArrayOutputStream();
        // Keyed sinks receive the key with each observation; the output-stream sink writes the key
        // followed by the tick.
        stream(ints(1, 1, 2, 2, 3, 3)).groupBy(v -> v % 2 == 0 ? "even" : "odd")
                .addSink(MultiDataSinks.queue(keyedSunk))
                .addSink(MultiDataSinks.outputStream(keyedBytes, (k, o) -> k + o.getTimeTick()))
                .run();
        // The expected text is the toString of the queue of key and observation pairs.
        assertEquals("[(odd,TimeStamp: 1     Value: 1), (even,TimeStamp: 2     Value: 2), (odd,TimeStamp: 3     Value: 3)]", keyedSunk.toString());
        assertEquals("odd1\neven2\nodd3\n", keyedBytes.toString().replace(System.lineSeparator(), "\n"));
    }
}
