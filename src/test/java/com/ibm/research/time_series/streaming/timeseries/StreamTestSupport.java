/*
 * Builds finite in-memory streams for the streaming tests and flattens what they emit into
 * strings. The helpers obs, ints and dbls turn flat tick, value argument lists into observation
 * lists. The batches helper wraps such lists in a reader that hands out one list per read, and
 * stream turns that reader into a StreamTimeSeries. The helpers drain and drainMulti iterate such
 * a finite stream to its end and join every emitted observation into space-separated tick:value
 * text, so a test compares a whole output as one string.
 */
package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.streaming.io.StreamTimeSeriesReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

/** Finite sources and collectors shared by the streaming tests. */
final class StreamTestSupport {
    /**
     * The class holds only static helpers, and the private constructor keeps it from being
     * instantiated.
     */
    private StreamTestSupport() { }

    /** A finite reader handing out one batch of "tick:value" observations per read. */
    @SafeVarargs
    static <T> StreamTimeSeriesReader<Observation<T>, T> batches(List<Observation<T>>... batches) {
        // The captured iterator is the reader's only state, so a reader can be read through once.
        // Calling batches again with the same lists gives a fresh reader.
        Iterator<List<Observation<T>>> it = Arrays.asList(batches).iterator();
        return new StreamTimeSeriesReader<Observation<T>, T>() {
            // Messages already are observations, so parsing wraps each one unchanged and never
            // drops one.
            @Override public Optional<Observation<T>> parse(Observation<T> message) { return Optional.of(message); }
            @Override public ObservationCollection<T> read() {
                TSBuilder<T> builder = Observations.newBuilder();
                // Once the batches run out, read returns an empty collection rather than failing.
                if (it.hasNext()) it.next().forEach(builder::add);
                return builder.result();
            }
            // The reader is finished exactly when no batch is left: with two batches, the first
            // and second reads return them and isFinished turns true after the second.
            @Override public boolean isFinished() { return !it.hasNext(); }
            @Override public boolean isFinite() { return true; }
        };
    }

    /** Observations from alternating tick, value arguments. */
    static <T> List<Observation<T>> obs(Object... tickValues) {
        List<Observation<T>> list = new ArrayList<>();
        // Arguments are consumed in pairs; with an odd count the last tick has no value and
        // reading it throws ArrayIndexOutOfBoundsException. For example, obs(0, 1.5, 3, null)
        // gives (0, 1.5) and (3, null).
        for (int i = 0; i < tickValues.length; i += 2) {
            // The cast is unchecked, so a value of the wrong type only fails later, where a caller
            // uses it as T.
            @SuppressWarnings("unchecked") T v = (T) tickValues[i + 1];
            // A tick may be any Number, such as an int or long literal, and is converted to long.
            list.add(new Observation<>(((Number) tickValues[i]).longValue(), v));
        }
        return list;
    }

    /** Integer observations from alternating tick, value arguments. */
    static List<Observation<Integer>> ints(int... tickValues) {
        List<Observation<Integer>> list = new ArrayList<>();
        // This uses the same pairing as obs, without casts; the int tick widens to long.
        for (int i = 0; i < tickValues.length; i += 2) list.add(new Observation<>(tickValues[i], tickValues[i + 1]));
        return list;
    }

    /** Double observations from alternating tick, value arguments; a value may be null. */
    static List<Observation<Double>> dbls(Object... tickValues) {
        // This delegates to obs with T inferred as Double, so null values pass through as they
        // are.
        return obs(tickValues);
    }

    /** A finite single-series stream of the given batches. */
    @SafeVarargs
    static <T> StreamTimeSeries<T> stream(List<Observation<T>>... batches) {
        // The stream is backed by the reader from batches, so it is finite and ends after the last
        // batch.
        return StreamTimeSeries.reader(batches(batches));
    }

    /** "tick:value" of every observation of every series the (finite) stream hands out. */
    static <T> String drain(Iterable<TimeSeries<T>> stream) {
        List<String> out = new ArrayList<>();
        // Each emitted series is materialized in turn and all their observations go into one flat
        // list, so the result shows the order of values but not where one series ends. The loop
        // only ends on a finite stream.
        for (TimeSeries<T> ts : stream) ts.materialize().forEach(o -> out.add(o.getTimeTick() + ":" + o.getValue()));
        return String.join(" ", out);
    }

    /** Per key, "tick:value" of everything the (finite) stream hands out. */
    static <K, T> String drainMulti(StreamMultiTimeSeries<K, T> stream) {
        // A TreeMap orders keys by their String.valueOf form, so the output order does not depend
        // on when a key first appears.
        Map<String, List<String>> out = new TreeMap<>();
        for (MultiTimeSeries<K, T> mts : stream) {
            // Observations of one key from every emitted multi-series accumulate under the same
            // entry, in the order they were emitted.
            mts.materialize().forEach((k, ts) -> ts.forEach(o -> out.computeIfAbsent(String.valueOf(k), x -> new ArrayList<>()).add(o.getTimeTick() + ":" + o.getValue())));
        }
        // Example: lo with 0:1 and hi with 11:33 renders as "hi=11:33; lo=0:1", because hi sorts
        // first.
        return out.entrySet().stream().map(e -> e.getKey() + "=" + String.join(" ", e.getValue())).collect(Collectors.joining("; "));
    }

    /**
     * Renders the collection in its stream order; an empty collection gives an empty string.
     */
    static String render(ObservationCollection<?> observations) {
        return observations.stream().map(o -> o.getTimeTick() + ":" + o.getValue()).collect(Collectors.joining(" "));
    }

    static <K, T> Pair<K, Observation<T>> keyed(K key, long tick, T value) {
        return new Pair<>(key, new Observation<>(tick, value));
    }
}
