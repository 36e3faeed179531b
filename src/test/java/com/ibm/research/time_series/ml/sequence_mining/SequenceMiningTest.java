/*
 * Covers the sequence-mining containers and matchers. A discriminatory model is scored by lift
 * threshold, saved and loaded, and round-tripped through the PythonConnector with and without
 * peaks; a frequent-subsequence model is round-tripped the same way. Each matcher type (seq,
 * subseq under PS, PM and MS, and sublist with several deviations) is run over small item-set
 * windows whose expected ticks are traced by hand. Windows place item set i at tick 10 * (i + 1).
 */
package com.ibm.research.time_series.ml.sequence_mining;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.ml.sequence_mining.containers.DiscriminatorySubSequence;
import com.ibm.research.time_series.ml.sequence_mining.containers.DiscriminatorySubSequenceModel;
import com.ibm.research.time_series.ml.sequence_mining.containers.DiscriminatorySubSequenceStatistics;
import com.ibm.research.time_series.ml.sequence_mining.containers.FrequentSubSequence;
import com.ibm.research.time_series.ml.sequence_mining.containers.FrequentSubSequenceModel;
import com.ibm.research.time_series.ml.sequence_mining.containers.FrequentSubSequenceStatistics;
import com.ibm.research.time_series.ml.sequence_mining.containers.InterArrivalStatistics;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSetSequence;
import com.ibm.research.time_series.ml.sequence_mining.containers.MatcherThreshold;
import com.ibm.research.time_series.ml.sequence_mining.containers.SubSequencePeak;
import com.ibm.research.time_series.ml.sequence_mining.functions.DiscriminatoryScoringFunctions;
import com.ibm.research.time_series.ml.sequence_mining.functions.SequenceMatcher;
import com.ibm.research.time_series.ml.sequence_mining.functions.SequenceMatchers;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class SequenceMiningTest {

    /** "ab" is the item set {a, b} */
    private static ItemSet<Character> set(String items) {
        return new ItemSet<>(items.chars().mapToObj(c -> (char) c).collect(Collectors.toList()));
    }

    private static ItemSetSequence<Character> seq(String... sets) {
        return new ItemSetSequence<>(Arrays.stream(sets).map(SequenceMiningTest::set).collect(Collectors.toList()));
    }

    private static ObservationCollection<ItemSet<Character>> window(String... sets) {
        TSBuilder<ItemSet<Character>> builder = Observations.newBuilder();
        // Item set i goes at tick 10 * (i + 1), so windows start at 10.
        for (int i = 0; i < sets.length; i++) builder.add(10 * (i + 1), set(sets[i]));
        return builder.result();
    }

    private static List<Long> ticks(ObservationCollection<ItemSet<Character>> oc) {
        return oc.stream().map(Observation::getTimeTick).collect(Collectors.toList());
    }

    private static DiscriminatorySubSequence<Character> dss(long id, double matchedLeft, double matchedRight, String... sets) {
        // The lift is matchedLeft / matchedRight, repeated as the last element of the lift
        // sequence after 1.5.
        return new DiscriminatorySubSequence<>(seq(sets), new DiscriminatorySubSequenceStatistics(
                Collections.singletonList(new InterArrivalStatistics(10, 30, 40, 20.0, 200.0, Math.sqrt(200.0))),
                10, 10, matchedLeft, matchedRight, Arrays.asList(1.5, matchedLeft / matchedRight)), id);
    }

    @Test
    void discriminatoryModelSavesLoadsAndScores() {
        DiscriminatorySubSequenceModel<Character> model = new DiscriminatorySubSequenceModel<>(Arrays.asList(
                dss(1, 4, 2, "a", "c"),      // lift 2, matches
                dss(2, 9, 3, "c", "a"),      // lift 3, wrong order
                dss(3, 1, 4, "b")),          // lift 0.25
                Arrays.asList(new SubSequencePeak<>(seq("a", "c"), 5)),
                SequenceMatchers.seq(), 0.2, LocalDateTime.of(2020, 1, 2, 3, 4), "meta");
        ObservationCollection<ItemSet<Character>> window = window("ab", "x", "cd");
        // At threshold 1.0, "a c" and "c a" qualify, and only "a c" matches {a,b},{x},{c,d}: 1 / 2
        // = 0.5.
        assertEquals(0.5, model.score(window, 1.0));
        assertEquals(0.5, DiscriminatoryScoringFunctions.<Character>liftBased(1.0).apply(model, window));
        // At 0.0, "b" (lift 0.25) also qualifies and matches inside {a,b}, giving 2 of 3.
        assertEquals(2.0 / 3, DiscriminatoryScoringFunctions.<Character>liftBased(0.0).apply(model, window), 1e-12);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        model.save(out);
        DiscriminatorySubSequenceModel<Character> loaded = DiscriminatorySubSequenceModel.load(new ByteArrayInputStream(out.toByteArray()));
        // saved by descending lift
        assertEquals(Arrays.asList(2L, 1L, 3L), loaded.discriminatorySubSequences.stream().map(s -> s.sequenceID).collect(Collectors.toList()));
        // After reordering, position 1 holds ID 1, the "a c" sequence.
        assertEquals(seq("a", "c"), loaded.discriminatorySubSequences.get(1).sequence);
        assertEquals(5, loaded.peaks.get(0).numOccurrences);
        // The loaded model must score the same window the same way as before saving.
        assertEquals(0.5, loaded.score(window, 1.0));
        // Checks that the inter-arrival statistics built in dss (min 10, max 30) survive the round
        // trip into the text form.
        assertTrue(loaded.toString().contains("inter-arrival-statistics(min=10, max=30"));
        // "a c" carries the lift sequence 1.5, then 4 / 2 = 2.0.
        assertTrue(loaded.toString().contains("lift-sequence=[1.5,2.0]"));

        // a model without peaks loads back without peaks, through the Python connector
        DiscriminatorySubSequenceModel<Character> noPeaks = new DiscriminatorySubSequenceModel<>(model.discriminatorySubSequences, null,
                SequenceMatchers.sublist(1), 0.2, model.creationDate, "m");
        // Round-trips through the connector's serialize and deserialize rather than save and load.
        DiscriminatorySubSequenceModel<Character> noPeaksLoaded = PythonConnector.deserializeDiscriminatorySubSequenceModel(
                PythonConnector.serializeDiscriminatorySubSequenceModel(noPeaks));
        assertNull(noPeaksLoaded.peaks);
        // The matcher's text form shows sublist(1) with its deviation printed as 1.0.
        assertEquals("matcher(type=sublist permitted_interval_deviation=1.0)", noPeaksLoaded.sequenceMatcher.toString());

        FrequentSubSequenceModel<Character> fModel = new FrequentSubSequenceModel<>(Arrays.asList(
                new FrequentSubSequence<>(seq("a", "bc"), new FrequentSubSequenceStatistics(null, 8, 2), 4)),
                SequenceMatchers.subseq(0.5, MatcherThreshold.PM), 0.1, LocalDateTime.of(2021, 1, 1, 0, 0), "f");
        FrequentSubSequenceModel<Character> fLoaded = PythonConnector.deserializeFrequentSubSequenceModel(
                PythonConnector.serializeFrequentSubSequenceModel(fModel));
        // Equal text forms stand in here for equal models.
        assertEquals(fModel.toString(), fLoaded.toString());
        // The statistics built with 8 and 2 report a coverage of 0.25 after the round trip.
        assertEquals(0.25, fLoaded.frequentSubSequences.get(0).statistics.coverage());
    }

    @Test
    void matchersFindOrderedSequences() {
        ObservationCollection<ItemSet<Character>> window = window("ab", "x", "c", "y", "bd");
        ItemSetSequence<Character> acb = seq("a", "c", "b");

        SequenceMatcher<Character> seq = SequenceMatchers.seq();
        // a is found in {a,b} at 10, c at 30, and b in {b,d} at 50.
        assertEquals(Arrays.asList(10L, 30L, 50L), ticks(seq.matches(acb, window)));
        // No "a" follows the "c" at 30.
        assertNull(seq.matches(seq("c", "a"), window));
        // Only one item set holds both a and b, so {a,b} cannot match twice.
        assertNull(seq.matches(seq("ab", "ab"), window));

        // PS: 3 of a window of 5
        assertNotNull(SequenceMatchers.<Character>subseq(0.6, MatcherThreshold.PS).matches(acb, window));
        // 3 / 5 = 0.6 is below 0.61.
        assertNull(SequenceMatchers.<Character>subseq(0.61, MatcherThreshold.PS).matches(acb, window));
        // PM: 3 over a span of 5; "a","c": 2 over a span of 3
        assertNull(SequenceMatchers.<Character>subseq(0.61, MatcherThreshold.PM).matches(acb, window));
        // 2 / 3 ≈ 0.667 meets 0.66.
        assertEquals(Arrays.asList(10L, 30L), ticks(SequenceMatchers.<Character>subseq(0.66, MatcherThreshold.PM).matches(seq("a", "c"), window)));
        // MS: span of 3 over 5, the span is returned
        assertEquals(Arrays.asList(10L, 20L, 30L), ticks(SequenceMatchers.<Character>subseq(0.6, MatcherThreshold.MS).matches(seq("a", "c"), window)));
        // 3 / 5 = 0.6 is below 0.61.
        assertNull(SequenceMatchers.<Character>subseq(0.61, MatcherThreshold.MS).matches(seq("a", "c"), window));

        // sublist: one skipped item set between matches is allowed only with deviation >= 1
        assertNull(SequenceMatchers.<Character>sublist(0).matches(seq("a", "c"), window));
        assertEquals(Arrays.asList(10L, 30L), ticks(SequenceMatchers.<Character>sublist(1).matches(seq("a", "c"), window)));
        // c at 30 and y at 40 are adjacent, so no deviation is needed.
        assertEquals(Arrays.asList(30L, 40L), ticks(SequenceMatchers.<Character>sublist(0).matches(seq("c", "y"), window)));
        // {a, b} at 10 lacks d, so {b, d} matches at 50 only
        assertEquals(Collections.singletonList(50L), ticks(SequenceMatchers.<Character>sublist(0).matches(seq("bd"), window)));
        // Ticks: a 10, x 20, b 30, a 40, b 50, x 60, x 70, c 80.
        ObservationCollection<ItemSet<Character>> w2 = window("a", "x", "b", "a", "b", "x", "x", "c");
        // Every route to c at 80 skips at least the two x's at 60 and 70, which deviation 1 does
        // not allow.
        assertNull(SequenceMatchers.<Character>sublist(1).matches(seq("a", "b", "c"), w2));
        // Deviation 2 allows the two skipped x's, so a at 40, b at 50, c at 80 matches; starting
        // from 10 and 30 would skip four sets.
        assertEquals(Arrays.asList(40L, 50L, 80L), ticks(SequenceMatchers.<Character>sublist(2).matches(seq("a", "b", "c"), w2)));
    }
}
