/*
 * Tests the expression builders by evaluating them on map records and on collections of numbers.
 * Boolean expressions are composed and turned into filter functions for a three-record series.
 * Number, string, record and conditional expressions are evaluated directly on one record. The
 * numeric aggregates are run on the same three values, held as a segment, a series, a materialized
 * collection and a list. The final checks cover strings and inputs that the aggregates reject.
 */
package com.ibm.research.time_series.transforms.utils.python;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ExpressionsTest {

    /**
     * Each record is a fresh mutable map whose keys are the attribute names that idAttr reads.
     */
    static Map<Object, Object> record(String name, double temp) {
        Map<Object, Object> r = new HashMap<>();
        r.put("name", name);
        r.put("temp", temp);
        return r;
    }

    /**
     * There are three records at ticks 1 to 3, and only "alpine" is both above 20 and named with
     * the prefix "alp".
     */
    static TimeSeries<Map<Object, Object>> records() {
        TSBuilder<Map<Object, Object>> builder = Observations.newBuilder();
        builder.add(1, record("alpha", 10.0));
        builder.add(2, record("beta", 25.0));
        builder.add(3, record("alpine", 30.0));
        return builder.result().toTimeSeries();
    }

    @Test
    void filtersSeriesWithComposedBooleanExpression() {
        BooleanExpression<Map<Object, Object>> warmAlpine = BooleanExpressions.and_(
                BooleanExpressions.greaterThan(NumberExpressions.idAttr("temp"), NumberExpressions.constant(20)),
                BooleanExpressions.startsWith(StringExpressions.idAttr("name"), StringExpressions.constant("alp")));
        // "alpha" fails the temperature test and "beta" fails the prefix test, so only tick 3
        // passes the conjunction.
        List<Long> ticks = records().filter(Expressions.toFilterFunction(warmAlpine)).materialize().stream()
                .map(Observation::getTimeTick).collect(Collectors.toList());
        assertEquals(Arrays.asList(3L), ticks);
        // Negation keeps the other two records, at ticks 1 and 2.
        assertEquals(2, records().filter(Expressions.toFilterFunction(BooleanExpressions.not_(warmAlpine))).count());
        // Every name is made of lowercase letters only, so the regex alone admits all three
        // records.
        assertEquals(3, records().filter(Expressions.toFilterFunction(BooleanExpressions.or_(warmAlpine,
                BooleanExpressions.matches(StringExpressions.idAttr("name"), StringExpressions.constant("[a-z]+"))))).count());
    }

    @Test
    void evaluatesExpressionsOnObservationValues() {
        Map<Object, Object> r = record("beta", 25.0);
        NumberExpression<Map<Object, Object>> temp = NumberExpressions.idAttr("temp");
        // 25 * 1.8 + 32 = 77, the Fahrenheit form of the temp attribute.
        assertEquals(77.0, NumberExpressions.add(NumberExpressions.multiply(temp, NumberExpressions.constant(1.8)), NumberExpressions.constant(32)).evaluate(r).doubleValue(), 1e-9);
        // 25 is a multiple of 5.
        assertTrue(BooleanExpressions.divisibleBy(temp, NumberExpressions.constant(5)).evaluate(r));
        assertTrue(BooleanExpressions.equals(Expressions.idAttr("name"), (Map<Object, Object> m) -> "beta").evaluate(r));
        assertEquals("beta!", StringExpressions.concat(Arrays.asList(StringExpressions.idAttr("name"), StringExpressions.constant("!"))).evaluate(r));
        // withAttribute yields a map that carries the new key, and the assertions below check that
        // the input map is left without it.
        Map<Object, Object> hot = RecordExpressions.withAttribute("hot", Expressions.ifThenElse(
                BooleanExpressions.greaterThan(temp, NumberExpressions.constant(20)), m -> "yes", m -> "no")).evaluate(r);
        assertEquals("yes", hot.get("hot"));
        assertFalse(r.containsKey("hot"));
        // Cases are tried in order, with the last lambda as the fallback. 25 fails the first test
        // and passes the second, giving "mild", while 40 fails both and falls through to "hot".
        Expression<Map<Object, Object>, String> label = Expressions.matchCase(Arrays.asList(
                Expressions.ifThen(BooleanExpressions.lessThan(temp, NumberExpressions.constant(0)), m -> "freezing"),
                Expressions.ifThen(BooleanExpressions.lessThan(temp, NumberExpressions.constant(30)), m -> "mild")), m -> "hot");
        assertEquals("mild", label.evaluate(r));
        assertEquals("hot", label.evaluate(record("x", 40.0)));
    }

    @Test
    void aggregatesCollectionsOfEveryKind() {
        TSBuilder<Double> builder = Observations.newBuilder();
        builder.add(0, 1.0).add(1, 2.0).add(2, 6.0);
        Segment<Double> segment = Segment.fromSeries(builder.result());
        TimeSeries<Double> ts = segment.toTimeSeries();
        List<Double> list = Arrays.asList(1.0, 2.0, 6.0);
        // Each of the four inputs carries the values 1, 2 and 6, so every aggregate must give the
        // same result for each kind of collection.
        for (Object input : Arrays.asList(segment, ts, ts.materialize(), list)) {
            Expression<Object, Object> id = x -> input;
            // The expression ignores its argument, so null is passed as the record.
            assertEquals(3, NumberExpressions.count(id).evaluate(null).intValue());
            assertEquals(9.0, NumberExpressions.sum(id).evaluate(null));
            assertEquals(3.0, NumberExpressions.avg(id).evaluate(null));
            assertEquals(6.0, NumberExpressions.max(id).evaluate(null));
            assertEquals(1.0, NumberExpressions.min(id).evaluate(null));
            // The deviations from the mean of 3 are -2, -1 and 3, whose squares sum to 14, and
            // dividing by n - 1 = 2 gives 7.
            assertEquals(7.0, NumberExpressions.variance(id).evaluate(null));
            assertEquals(Math.sqrt(7.0), NumberExpressions.standardDeviation(id).evaluate(null));
        }
        // On a string, count gives its length, which is 5 for "hello".
        assertEquals(5, NumberExpressions.count(Expressions.<String>id()).evaluate("hello"));
        // A bare number is not a collection, so sum must throw.
        assertThrows(RuntimeException.class, () -> NumberExpressions.sum(Expressions.<Integer>id()).evaluate(3));
        // Averaging an empty list must throw rather than return a value.
        assertThrows(RuntimeException.class, () -> NumberExpressions.<Object, List<Double>>avg(x -> Arrays.asList()).evaluate(null));
    }
}
