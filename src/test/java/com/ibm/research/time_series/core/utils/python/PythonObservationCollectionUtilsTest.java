/*
 * Checks the buffer-backed observation collections used for Python interop. Ticks come from a
 * LongBuffer and values from a DoubleBuffer, from a flat buffer cut into vectors, from a list, or
 * from a map of other such collections. They keep the buffer order, unsorted, until passed through
 * a builder, and read from each tick buffer's current position.
 */
package com.ibm.research.time_series.core.utils.python;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.nio.DoubleBuffer;
import java.nio.LongBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class PythonObservationCollectionUtilsTest {

    @Test
    void collectionFromTickAndValueBuffers() {
        // Asserts that the static supplier on TSBuilder is null before any builder is made in this
        // test.
        assertNull(TSBuilder.supplier);
        LongBuffer ticks = LongBuffer.wrap(new long[] { 30, 10, 20 });
        DoubleBuffer values = DoubleBuffer.wrap(new double[] { 3.0, 1.0, 2.0 });
        DoublePythonObservationCollectionUtils utils = new DoublePythonObservationCollectionUtils(ticks, values);

        TSBuilder<Double> builder = Observations.newBuilder();
        // The builder sorts the buffer ticks 30, 10, 20 into order.
        builder.addAll(utils.toCollection());
        BoundTimeSeries<Double> series = builder.result();
        assertEquals(List.of(10L, 20L, 30L), series.stream().map(Observation::getTimeTick).collect(Collectors.toList()));
        assertEquals(List.of(1.0, 2.0, 3.0), series.stream().map(Observation::getValue).collect(Collectors.toList()));
        // toString keeps buffer order and prints (tick,value) pairs.
        assertEquals("[(30,3.0),(10,1.0),(20,2.0)]", utils.toString(null));
    }

    @Test
    void iteratorsHonourBufferPositionAndVectorStride() {
        LongBuffer ticks = LongBuffer.wrap(new long[] { 1, 2, 3 });
        DoubleBuffer flat = DoubleBuffer.wrap(new double[] { 1, 2, 3, 4, 5, 6 });
        // A stride of 2 cuts the six doubles into one vector per tick: {1,2}, {3,4}, {5,6}.
        DoubleVectorPythonObservationCollectionUtils vectors = new DoubleVectorPythonObservationCollectionUtils(ticks, flat, 2);
        List<Double[]> forward = vectors.stream().map(Observation::getValue).collect(Collectors.toList());
        assertArrayEquals(new Double[] { 5.0, 6.0 }, forward.get(2));
        List<Long> backward = new ArrayList<>();
        vectors.descendingIterator().forEachRemaining(o -> backward.add(o.getTimeTick()));
        assertEquals(List.of(3L, 2L, 1L), backward);

        // With ticks at position 1, the collections below start at tick 2, and the list is read
        // from the same index, giving b and c.
        ticks.position(1);
        GenericPythonObservationCollectionUtils<String> generic = new GenericPythonObservationCollectionUtils<>(ticks, List.of("a", "b", "c"));
        assertEquals(List.of("b", "c"), generic.stream().map(Observation::getValue).collect(Collectors.toList()));

        MapPythonObservationCollectionUtils map = new MapPythonObservationCollectionUtils(ticks, Map.<Object, PythonObservationCollectionUtils<?, ?>>of("k", generic));
        // Each map observation gathers the value at the same position from every member; the last
        // one holds c under key k.
        assertEquals(Map.of("k", "c"), map.toList().stream().reduce((a, b) -> b).get().getValue());
        // a shorter array is replaced by one that fits
        assertEquals(2, generic.toArray(new Observation[0]).length);
        // The map collection also yields its two observations into a fresh array.
        assertEquals(2, map.toArray(new Observation[0]).length);
    }
}
