/*
 * Checks item-set models and matchers. A discriminatory model scores a window and survives both
 * binary save and load and the PythonConnector JSON round trip. A frequent model survives the JSON
 * round trip. The subset and first-occurrence matchers apply their PS, PM and MS thresholds.
 * window places one item per tick from 1 upward, so spans and window sizes are plain counts, and
 * dis fixes ten samples on each side so lift follows from the two match counts.
 */
package com.ibm.research.time_series.ml.itemset_mining;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.ml.itemset_mining.containers.DiscriminatoryItemSet;
import com.ibm.research.time_series.ml.itemset_mining.containers.DiscriminatoryItemSetModel;
import com.ibm.research.time_series.ml.itemset_mining.containers.DiscriminatoryItemSetStatistics;
import com.ibm.research.time_series.ml.itemset_mining.containers.DurationStatistics;
import com.ibm.research.time_series.ml.itemset_mining.containers.FrequentItemSet;
import com.ibm.research.time_series.ml.itemset_mining.containers.FrequentItemSetModel;
import com.ibm.research.time_series.ml.itemset_mining.containers.FrequentItemSetStatistics;
import com.ibm.research.time_series.ml.itemset_mining.functions.ItemSetMatcher;
import com.ibm.research.time_series.ml.itemset_mining.functions.ItemSetMatchers;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;
import com.ibm.research.time_series.ml.sequence_mining.containers.MatcherThreshold;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class ItemSetMiningTest {

    /**
     * Shared duration statistics for every set; only sumEndTime, 12, is checked, after reload.
     */
    private static final DurationStatistics DURATION = new DurationStatistics(1, 5, 9, 3.0, 2.0, Math.sqrt(2.0),
            0, 4, 6, 2.0, 1.0, 1.0, 2, 6, 12, 4.0, 1.0, 1.0);

    private static ObservationCollection<String> window(String... items) {
        TSBuilder<String> builder = Observations.newBuilder();
        for (int i = 0; i < items.length; i++) builder.add(i + 1, items[i]);
        return builder.result();
    }

    private static List<String> values(ObservationCollection<String> oc) {
        return oc.stream().map(Observation::getValue).collect(Collectors.toList());
    }

    /**
     * The id is what get looks up, not the position in the list.
     */
    private static DiscriminatoryItemSet<String> dis(long id, double matchedLeft, double matchedRight, String... items) {
        // 10 samples on each side, so lift = matchedLeft / matchedRight
        return new DiscriminatoryItemSet<>(new ItemSet<>(Arrays.asList(items)),
                new DiscriminatoryItemSetStatistics(DURATION, 10, 10, matchedLeft, matchedRight), id);
    }

    @Test
    void discriminatoryModelSavesLoadsAndScores() {
        DiscriminatoryItemSetModel<String> model = new DiscriminatoryItemSetModel<>(Arrays.asList(
                dis(1, 6, 2, "a", "c"),     // lift 3, matches
                dis(2, 4, 2, "b", "z"),     // lift 2, no match
                dis(3, 1, 2, "a")),         // lift 0.5, below the threshold
                ItemSetMatchers.subset(), 0.3, LocalDateTime.of(2020, 1, 2, 3, 4), "meta");
        ObservationCollection<String> window = window("a", "b", "c");
        // Sets 1 and 3 match the window and set 2 does not; the expected values equal the share of
        // sets with lift at least the argument that match: at 1.0 set 1 of sets 1 and 2 gives 0.5,
        // and at 0.0 sets 1 and 3 of all three give 2/3.
        assertEquals(0.5, model.score(window, 1.0));
        assertEquals(2.0 / 3, model.score(window, 0.0), 1e-12);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        model.save(out);
        DiscriminatoryItemSetModel<String> loaded = DiscriminatoryItemSetModel.load(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(model.toString(), loaded.toString());
        assertEquals(0.5, loaded.score(window, 1.0));
        assertEquals(Arrays.asList("a", "c"), loaded.get(1).get().itemSet.stream().collect(Collectors.toList()));
        // 6 matches against 2, with ten samples on each side, gives lift 3.0.
        assertEquals(3.0, loaded.get(1).get().statistics.lift(), 1e-12);
        assertEquals(12, loaded.get(3).get().statistics.durationStatistics.sumEndTime);
        // No set was built with id 4, so the lookup is empty.
        assertFalse(loaded.get(4).isPresent());
    }

    @Test
    void pythonConnectorRoundTripsBothModels() {
        DiscriminatoryItemSetModel<String> dModel = new DiscriminatoryItemSetModel<>(Arrays.asList(dis(7, 6, 2, "x")),
                ItemSetMatchers.subset(0.5, MatcherThreshold.MS), 0.1, LocalDateTime.of(2021, 5, 6, 7, 8), "d");
        String json = PythonConnector.serializeDiscriminatoryItemSetModel(dModel);
        assertTrue(json.contains("\"discriminatory-item-sets\""));
        DiscriminatoryItemSetModel<String> dLoaded = PythonConnector.deserializeDiscriminatoryItemSetModel(json);
        assertEquals(dModel.toString(), dLoaded.toString());
        // Serializing the loaded model again must give the same string, so nothing is lost or
        // reordered in the round trip.
        assertEquals(json, PythonConnector.serializeDiscriminatoryItemSetModel(dLoaded));

        FrequentItemSetModel<String> fModel = new FrequentItemSetModel<>(Arrays.asList(
                new FrequentItemSet<>(new ItemSet<>(Arrays.asList("p", "q")), new FrequentItemSetStatistics(DURATION, 8, 4, 6), 3)),
                ItemSetMatchers.subset(), 0.2, LocalDateTime.of(2022, 1, 1, 0, 0), "f");
        String fJson = PythonConnector.serializeFrequentItemSetModel(fModel);
        FrequentItemSetModel<String> fLoaded = PythonConnector.deserializeFrequentItemSetModel(fJson);
        assertEquals(fModel.toString(), fLoaded.toString());
        assertEquals(0.5, fLoaded.frequentItemSets.get(0).statistics.coverage());
        // Malformed JSON yields null rather than an exception.
        assertNull(PythonConnector.deserializeFrequentItemSetModel("{not json"));
    }

    @Test
    void matchersApplyTheirThresholds() {
        ItemSet<String> ab = new ItemSet<>(Arrays.asList("a", "b"));
        // a is at tick 2 and b at tick 4, so the matched span from 2 to 4 is 3 ticks in a window
        // of 5.
        ObservationCollection<String> window = window("x", "a", "y", "b", "z");

        // subset returns only the matched items, not the span between them.
        assertEquals(Arrays.asList("a", "b"), values(ItemSetMatchers.<String>subset().matches(ab, window)));
        // q is absent, so subset finds no match and returns null.
        assertNull(ItemSetMatchers.<String>subset().matches(new ItemSet<>(Arrays.asList("a", "q")), window));
        // first occurrence keeps everything from the first match on
        assertEquals(Arrays.asList("a", "y", "b"), values(ItemSetMatchers.<String>firstOccurrence().matches(ab, window)));

        // PS: 2 items over a window of 5
        assertNotNull(ItemSetMatchers.<String>subset(0.4, MatcherThreshold.PS).matches(ab, window));
        // 2 items over 5 ticks is 0.4, so a threshold of 0.4 passes and 0.41 fails.
        assertNull(ItemSetMatchers.<String>subset(0.41, MatcherThreshold.PS).matches(ab, window));
        // PM: 2 items over a span of 3
        assertNotNull(ItemSetMatchers.<String>subset(0.66, MatcherThreshold.PM).matches(ab, window));
        // 2 over a span of 3 is about 0.667, which lies between 0.66 and 0.67.
        assertNull(ItemSetMatchers.<String>subset(0.67, MatcherThreshold.PM).matches(ab, window));
        // MS: span of 3 over a window of 5, the whole span returned
        ItemSetMatcher<String> ms = ItemSetMatchers.subset(0.6, MatcherThreshold.MS);
        assertEquals(Arrays.asList("a", "y", "b"), values(ms.matches(ab, window)));
        // A span of 3 over 5 ticks is 0.6.
        assertNull(ItemSetMatchers.<String>subset(0.61, MatcherThreshold.MS).matches(ab, window));
    }

    @Test
    void matchersCountARepeatedItemOnce() {
        // "a" twice in the item set: the span still starts at the first match
        ItemSet<String> aab = new ItemSet<>(Arrays.asList("a", "a", "b"));
        ObservationCollection<String> window = window("x", "a", "y", "b", "z");
        assertEquals(Arrays.asList("a", "y", "b"), values(ItemSetMatchers.<String>firstOccurrence().matches(aab, window)));
        // The repeated a does not widen the span, so MS still gives 3 / 5 = 0.6.
        assertEquals(Arrays.asList("a", "y", "b"), values(ItemSetMatchers.<String>subset(0.6, MatcherThreshold.MS).matches(aab, window)));
        assertNull(ItemSetMatchers.<String>subset(0.61, MatcherThreshold.MS).matches(aab, window));
        // PM: the span is 3 long, the leading x not counted
        assertNotNull(ItemSetMatchers.<String>subset(0.8, MatcherThreshold.PM).matches(aab, window));
    }
}
