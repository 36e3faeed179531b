/*
 * Checks key-wise operations on multi series: joins, alignment onto one key's ticks, per-series
 * maps, filters and reductions, and pair-wise transforms. The helpers build bound series from
 * alternating ticks and values and group them by key in a HashMap. valuesByKey drops the ticks so
 * that results can be compared as plain maps of value lists. Lazy multi series are built from
 * lists and keyed by list position.
 */
package com.ibm.research.time_series.core.timeseries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.BinaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class MultiSeriesTest {

    /** a series from alternating ticks and values */
    static BoundTimeSeries<Integer> series(long... tickValues) {
        TSBuilder<Integer> b = Observations.newBuilder();
        for (int i = 0; i < tickValues.length; i += 2) {
            b.add(tickValues[i], (int) tickValues[i + 1]);
        }
        return b.result();
    }

    @SafeVarargs
    static <K> BoundMultiTimeSeries<K, Integer> multi(Object... keysAndSeries) {
        // Keys and series alternate. A repeated key replaces the earlier series. The casts are
        // unchecked, so an argument of the wrong type fails only where it is later used.
        Map<K, BoundTimeSeries<Integer>> map = new HashMap<>();
        for (int i = 0; i < keysAndSeries.length; i += 2) {
            @SuppressWarnings("unchecked") K key = (K) keysAndSeries[i];
            @SuppressWarnings("unchecked") BoundTimeSeries<Integer> s = (BoundTimeSeries<Integer>) keysAndSeries[i + 1];
            map.put(key, s);
        }
        return new BoundMultiTimeSeries<>(map);
    }

    static <T> List<T> values(ObservationCollection<T> oc) {
        return oc.stream().map(Observation::getValue).collect(Collectors.toList());
    }

    static <K, T> Map<K, List<T>> valuesByKey(Map<K, BoundTimeSeries<T>> m) {
        Map<K, List<T>> result = new HashMap<>();
        m.forEach((k, s) -> result.put(k, values(s)));
        return result;
    }

    @Test
    void keyWiseJoinsAndAlign() {
        BoundMultiTimeSeries<String, Integer> left = multi("a", series(1, 10, 2, 20, 3, 30), "b", series(1, 1));
        BoundMultiTimeSeries<String, Integer> right = multi("a", series(2, 200, 3, 300), "c", series(1, 5));

        // only keys present on both sides are joined
        BoundMultiTimeSeries<String, Integer> inner = left.innerJoin(right, (x, y) -> x + y);
        assertEquals(Map.of("a", List.of(220, 330)), valuesByKey(inner));

        // The result still holds only the shared key "a", but it keeps ticks from either side. At
        // tick 1 the right value is null, so the function must handle null, giving 10 + 0 = 10.
        BoundMultiTimeSeries<String, Integer> full = left.fullJoin(right, (x, y) -> (x == null ? 0 : x) + (y == null ? 0 : y));
        assertEquals(Map.of("a", List.of(10, 220, 330)), valuesByKey(full));

        // every other series is brought onto the ticks of the basis series
        BoundMultiTimeSeries<String, Integer> m = multi("a", series(1, 10, 2, 20, 3, 30), "b", series(2, 7));
        // Without an interpolator, "b" gets null at ticks 1 and 3, where it has no observation.
        // With prev(0), tick 1 has no earlier value and gets 0, while tick 3 repeats the 7 from
        // tick 2.
        assertEquals(Arrays.asList(null, 7, null), values(m.align("a").get("b")));
        assertEquals(Arrays.asList(0, 7, 7), values(m.align("a", GenericInterpolators.prev(0)).get("b")));
        assertEquals(List.of(10, 20, 30), values(m.align("a").get("a")));
    }

    @Test
    void multiSeriesOps() {
        MultiTimeSeries<Integer, Integer> lazy = MultiTimeSeries.fromTimeSeriesList(
                List.of(TimeSeries.list(List.of(1, 2, 3)), TimeSeries.list(List.of(4, 5))));
        // After multiplying by 10, the filter drops the value 10, so key 0 keeps 20 and 30.
        MultiTimeSeries<Integer, Integer> mapped = lazy.map(x -> x * 10).filter(x -> x > 10);
        assertEquals(Map.of(0, List.of(20, 30), 1, List.of(40, 50)), valuesByKey(mapped.materialize()));
        assertEquals(Map.of(0, 3, 1, 2), lazy.reduce(s -> s.size()));
        // The function receives each key, so series 0 gains 0 and series 1 gains 100.
        MultiTimeSeries<Integer, Integer> withKey = lazy.mapSeriesWithKey((key, s) -> s.map(x -> x + 100 * key));
        assertEquals(Map.of(0, List.of(1, 2, 3), 1, List.of(104, 105)), valuesByKey(withKey.materialize()));

        BoundMultiTimeSeries<String, Integer> b = multi("a", series(1, 1, 2, 2), "b", series(1, 5, 2, 6, 3, 7));
        // Only "b" has more than two observations.
        assertEquals(Map.of("b", List.of(5, 6, 7)), valuesByKey(b.filterSeries(s -> s.size() > 2)));
        assertEquals(Map.of("A", List.of(1, 2), "B", List.of(5, 6, 7)), valuesByKey(b.mapSeriesKey(String::toUpperCase)));
        assertEquals(Map.of("a", List.of(2, 4), "b", List.of(10, 12, 14)), valuesByKey(b.map(x -> x * 2)));
        // Each series is folded into the seed 0, and the partial results are combined with
        // Integer::sum: 1 + 2 + 5 + 6 + 7 = 21.
        assertEquals(Integer.valueOf(21), b.aggregate(0, (seed, s) -> seed + values(s).stream().mapToInt(x -> x).sum(), Integer::sum));
        assertEquals(Map.of("a", 2, "b", 3), b.reduce(s -> s.size()));

        // The transform runs on every ordered pair of keys, including each key paired with itself,
        // so two keys give 4 pairs. Its inner join keeps only the ticks that both series share.
        BoundMultiTimeSeries<Pair<String, String>, Integer> pairs = b.pairWiseTransform(new BinaryTransform<Integer, Integer, Integer>() {
            @Override
            public ObservationCollection<Integer> evaluate(long from, long to, boolean inclusive) {
                return getTimeSeriesLeft().innerJoin(getTimeSeriesRight(), (x, y) -> x - y).materialize(from, to, inclusive);
            }
        });
        assertEquals(4, pairs.size());
        // "a" minus "b" at the shared ticks 1 and 2 gives 1 - 5 and 2 - 6, so both values are -4.
        assertEquals(List.of(-4, -4), values(pairs.get(new Pair<>("a", "b"))));
        assertTrue(values(pairs.get(new Pair<>("b", "b"))).stream().allMatch(x -> x == 0));
    }
}
