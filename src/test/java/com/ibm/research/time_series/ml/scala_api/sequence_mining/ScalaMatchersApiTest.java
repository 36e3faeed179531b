/*
 * Exercises the Scala-facing item-set and sequence matchers, which report a match as an Option of
 * the matched observations rather than as null, and the Scala lift-based scoring function. Java
 * reaches Scala defaults through the $default$ methods and curried forms through curried(). The
 * matchers run over small windows whose ticks are multiples of a step, so expected matches can be
 * read off by hand.
 */
package com.ibm.research.time_series.ml.scala_api.sequence_mining;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.ml.scala_api.itemset_mining.functions.ItemSetMatchers$;
import com.ibm.research.time_series.ml.scala_api.sequence_mining.functions.DiscriminatoryScoringFunctions$;
import com.ibm.research.time_series.ml.scala_api.sequence_mining.functions.SequenceMatchers$;
import com.ibm.research.time_series.ml.sequence_mining.containers.DiscriminatorySubSequence;
import com.ibm.research.time_series.ml.sequence_mining.containers.DiscriminatorySubSequenceModel;
import com.ibm.research.time_series.ml.sequence_mining.containers.DiscriminatorySubSequenceStatistics;
import com.ibm.research.time_series.ml.sequence_mining.containers.InterArrivalStatistics;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSetSequence;
import com.ibm.research.time_series.ml.sequence_mining.containers.MatcherThreshold;
import com.ibm.research.time_series.ml.sequence_mining.functions.SequenceMatchers;
import org.junit.jupiter.api.Test;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import scala.Function2;
import scala.Option;
import scala.runtime.BoxesRunTime;

import static org.junit.jupiter.api.Assertions.*;

/** The Scala item-set and sequence matchers and DiscriminatoryScoringFunctions$. */
class ScalaMatchersApiTest {

    static <T> ObservationCollection<T> window(long step, List<T> values) {
        TSBuilder<T> builder = Observations.newBuilder();
        // Ticks run step, 2 * step, and so on, never starting at 0.
        for (int i = 0; i < values.size(); i++) builder.add(step * (i + 1), values.get(i));
        return builder.result();
    }

    static List<Long> ticks(Option<? extends ObservationCollection<?>> match) {
        // Option.get throws on None, so call this only where a match is expected.
        return match.get().stream().map(Observation::getTimeTick).collect(Collectors.toList());
    }

    /** "ab" is the item set {a, b} */
    static ItemSet<Character> set(String items) {
        // Each character becomes one item.
        return new ItemSet<>(items.chars().mapToObj(c -> (char) c).collect(Collectors.toList()));
    }

    static ItemSetSequence<Character> seq(String... sets) {
        return new ItemSetSequence<>(Arrays.stream(sets).map(ScalaMatchersApiTest::set).collect(Collectors.toList()));
    }

    @Test
    void itemSetMatcherGivesOptionOfTheMatch() {
        ItemSet<String> ab = new ItemSet<>(Arrays.asList("a", "b"));
        ObservationCollection<String> window = window(1, Arrays.asList("x", "a", "y", "b", "z"));
        Function2<ItemSet<String>, ObservationCollection<String>, Option<ObservationCollection<String>>> subset =
                ItemSetMatchers$.MODULE$.subset(ItemSetMatchers$.MODULE$.subset$default$1(), ItemSetMatchers$.MODULE$.subset$default$2());
        // "a" sits at tick 2 and "b" at tick 4.
        assertEquals(Arrays.asList(2L, 4L), ticks(subset.apply(ab, window)));
        assertTrue(subset.apply(new ItemSet<>(Arrays.asList("a", "q")), window).isEmpty());
        assertEquals(Arrays.asList(2L, 4L), ticks(subset.curried().apply(ab).apply(window)));
        // PS compares matched items with window size: 2 of 5 is 0.4, so 0.4 passes and 0.41 fails.
        assertTrue(ItemSetMatchers$.MODULE$.<String>subset(0.4, MatcherThreshold.PS).apply(ab, window).isDefined());
        assertTrue(ItemSetMatchers$.MODULE$.<String>subset(0.41, MatcherThreshold.PS).apply(ab, window).isEmpty());
    }

    @Test
    void sequenceMatchersAndLiftBasedScoring() {
        ObservationCollection<ItemSet<Character>> window = window(10, Arrays.asList(set("ab"), set("x"), set("c"), set("y"), set("bd")));
        // a is found in {a,b} at 10, c at 30, and b in {b,d} at 50.
        assertEquals(Arrays.asList(10L, 30L, 50L), ticks(SequenceMatchers$.MODULE$.<Character>seq().apply(seq("a", "c", "b"), window)));
        // No "a" occurs after the "c" at tick 30.
        assertTrue(SequenceMatchers$.MODULE$.<Character>seq().apply(seq("c", "a"), window).isEmpty());
        // With the default deviation, the {x} at 20 between a and c blocks the match; deviation 1
        // allows that one skip.
        assertTrue(SequenceMatchers$.MODULE$.<Character>sublist(SequenceMatchers$.MODULE$.sublist$default$1()).apply(seq("a", "c"), window).isEmpty());
        assertEquals(Arrays.asList(10L, 30L), ticks(SequenceMatchers$.MODULE$.<Character>sublist(1).apply(seq("a", "c"), window)));
        // 3 matched of a window of 5 is 0.6, so 0.6 passes and 0.61 fails.
        assertTrue(SequenceMatchers$.MODULE$.<Character>subseq(0.6, SequenceMatchers$.MODULE$.subseq$default$2()).apply(seq("a", "c", "b"), window).isDefined());
        assertTrue(SequenceMatchers$.MODULE$.<Character>subseq(0.61, MatcherThreshold.PS).apply(seq("a", "c", "b"), window).isEmpty());

        // "a c" matches with lift 2, "c a" (lift 3) does not, "b" is below lift 1
        DiscriminatorySubSequenceModel<Character> model = new DiscriminatorySubSequenceModel<>(Arrays.asList(
                dss(1, 4, 2, "a", "c"), dss(2, 9, 3, "c", "a"), dss(3, 1, 4, "b")),
                null, SequenceMatchers.seq(), 0.2, LocalDateTime.of(2020, 1, 2, 3, 4), "meta");
        ObservationCollection<ItemSet<Character>> scored = window(10, Arrays.asList(set("ab"), set("x"), set("cd")));
        // With a lift threshold of 1.0 only "a c" (lift 2) and "c a" (lift 3) count. Only "a c"
        // matches the window {a,b},{x},{c,d}, so 1 / 2 = 0.5. With 0.0, "b" (lift 0.25) also
        // counts and matches, so 2 / 3.
        assertEquals(0.5, BoxesRunTime.unboxToDouble(DiscriminatoryScoringFunctions$.MODULE$.<Character>liftBased(1.0).apply(model, scored)));
        assertEquals(2.0 / 3, BoxesRunTime.unboxToDouble(DiscriminatoryScoringFunctions$.MODULE$.<Character>liftBased(0.0).apply(model, scored)), 1e-12);
    }

    static DiscriminatorySubSequence<Character> dss(long id, double matchedLeft, double matchedRight, String... sets) {
        return new DiscriminatorySubSequence<>(seq(sets), new DiscriminatorySubSequenceStatistics(
                Collections.singletonList(new InterArrivalStatistics(10, 30, 40, 20.0, 200.0, Math.sqrt(200.0))),
                10, 10, matchedLeft, matchedRight, Arrays.asList(1.5, matchedLeft / matchedRight)), id);
    }
}
