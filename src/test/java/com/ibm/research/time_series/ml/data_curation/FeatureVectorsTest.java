/*
 * Checks the JSON that PythonConnector writes for labelled feature windows, and how FeatureVectors
 * thins nearby anchors of one label. The value at tick t is the single-element row [t] and the
 * label at tick 4 is fail, so every expected window and sum can be read off the tick numbers. rows
 * flattens the key_and_vector array into key:label:feature strings for comparison.
 */
package com.ibm.research.time_series.ml.data_curation;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.*;

class FeatureVectorsTest {

    /** feature rows [t] at ticks 0..n-1 */
    private static MultiTimeSeries<String, List<Number>> features(int n) {
        return new MultiTimeSeries<>(Collections.singletonMap("k", TimeSeries.list(
                IntStream.range(0, n).mapToObj(t -> Collections.<Number>singletonList(t)).collect(Collectors.toList()))));
    }

    /** label "fail" at tick 4, "ok" elsewhere, ticks 0..8 */
    private static MultiTimeSeries<String, String> labels() {
        return new MultiTimeSeries<>(Collections.singletonMap("k", TimeSeries.list(
                IntStream.range(0, 9).mapToObj(t -> t == 4 ? "fail" : "ok").collect(Collectors.toList()))));
    }

    /**
     * Adds the first element of each row in the segment, so the window of ticks 3 to 5 reduces to
     * 12.0.
     */
    private static final UnaryReducer<List<Number>, Double> SUM = new UnaryReducer<List<Number>, Double>() {
        @Override
        public Double reduceSegment(Segment<List<Number>> segment) {
            return segment.stream().mapToDouble(o -> o.getValue().get(0).doubleValue()).sum();
        }
    };

    private static List<String> rows(JsonNode json, String field) {
        List<String> out = new ArrayList<>();
        // Appending JsonNode values writes their JSON text, so arrays show as [[3.0]] and booleans
        // as true or false.
        json.get("key_and_vector").forEach(n -> out.add(n.get("key").asText() + ":" + n.get("label") + ":" + n.get(field)));
        return out;
    }

    @Test
    void pythonConnectorWritesLabelledWindowsAsJson() throws Exception {
        ObjectMapper om = new ObjectMapper();
        // positive window around tick 4; negative anchors are the ticks outside [3, 5]
        JsonNode simple = om.readTree(PythonConnector.prepareSimpleLabel(features(9), labels(), l -> l.equals("fail"), 1, 1, 1.0, 1.0, false));
        // The windows take one tick on each side and are clipped at the ends: tick 0 gives [0, 1]
        // and tick 8 gives [7, 8].
        assertEquals(Arrays.asList(
                "k:true:[[3.0],[4.0],[5.0]]",
                "k:false:[[0.0],[1.0]]", "k:false:[[0.0],[1.0],[2.0]]", "k:false:[[1.0],[2.0],[3.0]]",
                "k:false:[[5.0],[6.0],[7.0]]", "k:false:[[6.0],[7.0],[8.0]]", "k:false:[[7.0],[8.0]]"), rows(simple, "feature"));

        // with proximity considered, ticks 3 and 5 become negative anchors too
        JsonNode reduced = om.readTree(PythonConnector.prepareSimpleLabelWithReduce(features(9), labels(), l -> l.equals("fail"), 1, 1, 1.0, 1.0, true, SUM));
        // Anchors 0, 1, 2, 3, 5, 6, 7 and 8 sum their clipped windows: 0 + 1 = 1, 0 + 1 + 2 = 3,
        // and so on up to 7 + 8 = 15.
        assertEquals(Arrays.asList("k:true:12.0", "k:false:1.0", "k:false:3.0", "k:false:6.0", "k:false:9.0",
                "k:false:15.0", "k:false:18.0", "k:false:21.0", "k:false:15.0"), rows(reduced, "feature"));

        // label window [s.start + 1, s.start + 2], feature window [s.start, s.start]
        JsonNode complex = om.readTree(PythonConnector.prepareComplexLabel(features(9), labels(), l -> l.equals("fail"), 1, 1, 1, 2, 0, 0, 1.0, 1.0, false));
        // In this row the label field holds the label window, ticks 4 and 5, and the feature field
        // holds the feature window, tick 3.
        assertEquals("k:[[4.0],[5.0]]:[[3.0]]", rows(complex, "feature").get(0));
        JsonNode complexReduced = om.readTree(PythonConnector.prepareComplexLabelWithReduce(features(9), labels(), l -> l.equals("fail"), 1, 1, 1, 2, 0, 0, 1.0, 1.0, false, SUM, SUM));
        // Both windows are reduced: 4 + 5 = 9 for the label and 3 for the feature.
        assertEquals("k:9.0:3.0", rows(complexReduced, "feature").get(0));
        JsonNode labelOnly = om.readTree(PythonConnector.prepareComplexLabelWithReduceLabelOnly(features(9), labels(), l -> l.equals("fail"), 1, 1, 1, 2, 0, 0, 1.0, 1.0, false, SUM));
        assertEquals("k:9.0:[[3.0]]", rows(labelOnly, "feature").get(0));
        JsonNode featureOnly = om.readTree(PythonConnector.prepareComplexLabelWithReduce(features(9), labels(), l -> l.equals("fail"), 1, 1, 1, 2, 0, 0, 1.0, 1.0, false, SUM));
        // With a single reducer the call reduces only the feature window, leaving the label window
        // as raw rows.
        assertEquals("k:[[4.0],[5.0]]:3.0", rows(featureOnly, "feature").get(0));

        // no labels: every tick is an anchor
        JsonNode predictions = om.readTree(PythonConnector.preparePredictions(features(3), null, null, 1, 1, 1, 2, 0, 0));
        // Read from the rows, tick t gets label window [t, t + 1] and feature window [t - 1]: the
        // feature window of tick 0 lies before the data and is empty, and the label window of tick
        // 2 is clipped to [2].
        assertEquals(Arrays.asList("k:[[0.0],[1.0]]:[]", "k:[[1.0],[2.0]]:[[0.0]]", "k:[[2.0]]:[[1.0]]"), rows(predictions, "feature"));
    }

    @Test
    void prepareLabelWithReduceThinsCloseAnchorsOfOneLabel() {
        MultiTimeSeries<String, List<Number>> data = features(31);
        TSBuilder<String> b = Observations.newBuilder();
        for (long t : new long[]{0, 4, 8, 12, 30}) b.add(t, "L");
        b.add(20, "M");
        MultiTimeSeries<String, String> labels = new MultiTimeSeries<>(Collections.singletonMap("k", b.result().toTimeSeries()));

        List<Pair<String, Pair<String, Double>>> thinned = FeatureVectors.prepareLabelWithReduce(data, labels, l -> true, 10, 5, SUM, false);
        // window sums around the kept anchors 0, 12, 20 (label M) and 30
        assertEquals(Arrays.asList("L=15.0", "L=152.0", "M=280.0", "L=275.0"),
                thinned.stream().map(p -> p.right.left + "=" + p.right.right).collect(Collectors.toList()));
        // With the last flag true all six anchors are returned and none are thinned.
        assertEquals(6, FeatureVectors.prepareLabelWithReduce(data, labels, l -> true, 10, 5, SUM, true).size());

        List<Pair<String, Pair<String, int[]>>> vectors = FeatureVectors.prepareLabelWithVector(
                features(3).map(row -> Arrays.asList(row.get(0).intValue() % 2, 7)), labels(), l -> true, 0, 0, new Integer[]{1, 7, 9}, true);
        // Each row [t % 2, 7] becomes a 0/1 vector over the values 1, 7 and 9: tick 1 holds 1 and
        // 7, giving [1, 1, 0].
        assertEquals(Arrays.asList("[0, 1, 0]", "[1, 1, 0]", "[0, 1, 0]"),
                vectors.stream().map(p -> Arrays.toString(p.right.right)).collect(Collectors.toList()));
    }
}
