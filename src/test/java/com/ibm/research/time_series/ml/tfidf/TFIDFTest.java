package com.ibm.research.time_series.ml.tfidf;

import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class TFIDFTest {

    private static List<String> terms(String s) {
        return s.isEmpty() ? Collections.emptyList() : Arrays.asList(s.split(""));
    }

    @Test
    void fitWeighsTermsPerDocumentAndPredictsTheNearest() {
        Map<String, TimeSeries<List<String>>> termMap = new HashMap<>();
        Map<String, TimeSeries<String>> docMap = new HashMap<>();
        // key k1: anchors D1 at 1, D2 at 4, D1 at 7; windows [t-1, t+1]
        termMap.put("k1", TimeSeries.list(Arrays.asList(terms("x"), terms("xy"), terms("x"), terms("y"), terms("y"), terms("xy"), terms("y"), terms(""), terms("x"))));
        docMap.put("k1", TimeSeries.list(Arrays.asList("-", "D1", "-", "-", "D2", "-", "-", "D1", "-")));
        // key k2: one D2 window
        termMap.put("k2", TimeSeries.list(Arrays.asList(terms("x"), terms("x"), terms("x"))));
        docMap.put("k2", TimeSeries.list(Arrays.asList("-", "D2", "-")));

        TFIDF<String, String> tfidf = TFIDF.fit(new MultiTimeSeries<>(termMap), new MultiTimeSeries<>(docMap),
                d -> !d.equals("-"), 1, 1, new String[]{"x", "y"}, true);

        // D1: windows (x3,y1) and (x1,y1) averaged; D2: (x1,y3) on k1 plus (x3,y0) on k2
        assertEquals(2, tfidf.getTermFreq("D1", "x"));
        assertEquals(1, tfidf.getTermFreq("D1", "y"));
        assertEquals(4, tfidf.getTermFreq("D2", "x"));
        assertEquals(3, tfidf.getTermFreq("D2", "y"));
        // document frequencies are summed over the keys
        assertEquals(3, tfidf.getDocFreq("x"));
        assertEquals(2 / Math.log(4), tfidf.getWeight("D1", "x"), 1e-12);
        // y averages 0 in k2's D2 window, so that document does not count for y
        assertEquals(2, tfidf.getDocFreq("y"));
        assertEquals(3 / Math.log(3), tfidf.getWeight("D2", "y"), 1e-12);

        Map<String, Integer> query = new HashMap<>();
        query.put("x", 2);
        query.put("y", 1);
        assertEquals("D1", tfidf.predict(query));
        assertEquals("D2", tfidf.predict(Collections.singletonMap("x", 4)));
    }
}
