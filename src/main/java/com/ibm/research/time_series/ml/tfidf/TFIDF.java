/*
 * Builds a term-weighting model from two keyed time series and uses it to match new term counts to
 * the nearest stored document. fit pairs term-count vectors with document labels through
 * FeatureVectors. For each key it averages each document's vectors and counts, per term, the
 * documents whose average is above 0, then sums both results across keys. The two resulting maps
 * are an instance's only state, read by the getters, getWeight, predict and toString.
 */
package com.ibm.research.time_series.ml.tfidf;

import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.ml.data_curation.FeatureVectors;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class TFIDF<DOCUMENT, TERM> {
    /**
     * Per document, each term's truncated average count, summed over every key under which that
     * document appeared.
     */
    private Map<DOCUMENT, Map<TERM, Integer>> documentTermFreqs;
    /**
     * Per term, how many (key, document) groups have an average count above 0, summed across keys.
     */
    private Map<TERM, Integer> docFreqs;

    private TFIDF(Map<DOCUMENT, Map<TERM, Integer>> documentTermFreqs, Map<TERM, Integer> docFreqs) {
        this.documentTermFreqs = documentTermFreqs;
        this.docFreqs = docFreqs;
    }

    /**
     * Scores each stored document by the sum of absolute count differences over the query's terms
     * only, then returns the lowest. For example, query {a=2, b=1} scores 1 against X {a=2, b=0}
     * and 2 against Y {a=0, b=1}, so X wins. An empty query scores every document 0, and a model
     * with no documents returns defaultValue.
     */
    public DOCUMENT predict(Map<TERM, Integer> termFreqs, DOCUMENT defaultValue) {
        return this.documentTermFreqs.keySet().stream()
            .map((doc) -> new AbstractMap.SimpleEntry<>(doc, termFreqs.entrySet().stream()
                    .mapToDouble((termFreq) -> Math.abs((double) this.getTermFreq(doc, termFreq.getKey()) - termFreq.getValue()))
                    .sum()))
            .min(Map.Entry.comparingByValue())
            .map(Map.Entry::getKey)
            .orElse(defaultValue);
    }

    /**
     * Returns null when no documents were fitted.
     */
    public DOCUMENT predict(Map<TERM, Integer> termFreqs) {
        return this.predict(termFreqs, null);
    }

    /**
     * Divides the term count by ln(docFreq + 1), so a count of 4 with a document frequency of 1
     * gives 4 / ln 2 ≈ 5.77. A document frequency of 0 divides by ln 1 = 0, giving Infinity, or
     * NaN when the count is also 0.
     */
    public double getWeight(DOCUMENT document, TERM term) {
        return this.getTermFreq(document, term) / Math.log(this.getDocFreq(term) + 1.0);
    }

    /**
     * A term missing from the document's map counts as 0. A document that was never fitted has no
     * map, so the lookup throws NullPointerException.
     */
    public int getTermFreq(DOCUMENT document, TERM term) {
        return this.documentTermFreqs.get(document).getOrDefault(term, 0);
    }

    /**
     * A term that was never fitted yields a null Integer, and unboxing it throws
     * NullPointerException.
     */
    public int getDocFreq(TERM term) {
        return this.docFreqs.get(term);
    }

    @Override
    public String toString() {
        // Writes one line per document: the document, then its map from term to getWeight value.
        return this.documentTermFreqs.keySet().stream().map(document -> "Document " + document.toString() + ": " +
                this.documentTermFreqs.get(document).keySet().stream()
                        .map(term -> new Pair<>(term, this.getWeight(document, term)))
                        .collect(Collectors.toMap(termTfidf -> termTfidf.left, termTfidf -> termTfidf.right))
                        .toString())
                .collect(Collectors.joining("\n"));
    }

    /**
     * Each int[] must hold at least terms.length entries, because position i is read as the count
     * of terms[i].
     */
    public static <KEY, DOCUMENT, TERM> TFIDF<DOCUMENT, TERM> fit(
            MultiTimeSeries<KEY, List<TERM>> termSeries,
            MultiTimeSeries<KEY, DOCUMENT> documentSeries,
            FilterFunction<DOCUMENT> documentFilter,
            long start, long end, TERM[] terms, boolean unique) {
        List<Pair<KEY, Pair<DOCUMENT, int[]>>> labelsWithVectors = FeatureVectors.prepareLabelWithVector(
                termSeries, documentSeries, documentFilter, start, end, terms, unique);

        Map<KEY, Pair<Map<DOCUMENT, Map<TERM, Integer>>, Map<TERM, Integer>>> keyTermDocFreqs = labelsWithVectors.stream()
                .collect(Collectors.groupingBy(keyVector -> keyVector.left))
                .entrySet().stream()
                .map(keyVectors -> {
                    KEY key = keyVectors.getKey();

                    // Compute term frequencies with respect to a document (averaged over the document's vectors)
                    Map<DOCUMENT, Map<TERM, Integer>> termFreqs = keyVectors.getValue().stream()
                            .collect(Collectors.groupingBy(keyVector -> keyVector.right.left))
                            .entrySet().stream()
                            .map(docTerms -> {
                                Map<TERM, Integer> freqs = new HashMap<>();
                                for (Pair<DOCUMENT, int[]> terms_ : docTerms.getValue().stream().map(t -> t.right).collect(Collectors.toList())) {
                                    int[] termsIndices = terms_.right;
                                    for (int i = 0; i < terms.length; i++) {
                                        final int index = i;
                                        // On a document's first vector, computeIfPresent finds
                                        // nothing and putIfAbsent seeds the count. On later
                                        // vectors the add happens and putIfAbsent does nothing, so
                                        // together they sum the counts of every vector.
                                        freqs.computeIfPresent(terms[i], (k, v) -> v + termsIndices[index]);
                                        freqs.putIfAbsent(terms[i], termsIndices[i]);
                                    }
                                }
                                // Divides each sum by the number of vectors and casts to int,
                                // which truncates: sums of 5 and 1 over two vectors give 2 and 0.
                                return new Pair<>(docTerms.getKey(), freqs.entrySet().stream()
                                        .map(f -> new AbstractMap.SimpleEntry<>(f.getKey(), (int) (f.getValue() / (double) docTerms.getValue().size())))
                                        .collect(Collectors.toMap(AbstractMap.SimpleEntry::getKey, AbstractMap.SimpleEntry::getValue)));
                            })
                            .collect(Collectors.toMap(pair -> pair.left, pair -> pair.right));

                    // Compute document frequencies: the number of documents containing each term
                    Map<TERM, Integer> docFreqs = new HashMap<>();
                    // Every document's map holds every term, even with a 0 average. A document counts
                    // for a term only where that average is above 0.
                    List<Map.Entry<TERM, Integer>> docTerms = termFreqs.entrySet().stream().flatMap(docTerms_ -> docTerms_.getValue().entrySet().stream())
                            .collect(Collectors.toList());
                    for (Map.Entry<TERM, Integer> term : docTerms) {
                        docFreqs.merge(term.getKey(), term.getValue() > 0 ? 1 : 0, Integer::sum);
                    }

                    // Return key (term freqs, doc freqs)
                    return new Pair<>(key, new Pair<>(termFreqs, docFreqs));
                })
                .collect(Collectors.toMap(pair -> pair.left, pair -> pair.right));

        Map<KEY, Map<DOCUMENT, Map<TERM, Integer>>> keyDocumentTermFreqs = keyTermDocFreqs.entrySet().stream()
                .map(keyTermDocFreq -> new Pair<>(keyTermDocFreq.getKey(), keyTermDocFreq.getValue().left))
                .collect(Collectors.toMap(pair -> pair.left, pair -> pair.right));

        // Merges documents across keys by adding their counts term by term, so a document's
        // averages from different keys are summed, not re-averaged.
        Map<DOCUMENT, Map<TERM, Integer>> documentTermFreqs = new HashMap<>();
        for (Map.Entry<KEY, Map<DOCUMENT, Map<TERM, Integer>>> entry : keyDocumentTermFreqs.entrySet()) {
            for (Map.Entry<DOCUMENT, Map<TERM, Integer>> documentTermFreq : entry.getValue().entrySet()) {
                if (documentTermFreqs.containsKey(documentTermFreq.getKey())) {
                    Map<TERM, Integer> freqs = documentTermFreqs.get(documentTermFreq.getKey());
                    for (Map.Entry<TERM, Integer> termFreq : documentTermFreq.getValue().entrySet()) {
                        if (freqs.containsKey(termFreq.getKey())) {
                            freqs.put(termFreq.getKey(), freqs.get(termFreq.getKey()) + termFreq.getValue());
                        } else {
                            freqs.put(termFreq.getKey(), termFreq.getValue());
                        }
                    }
                } else {
                    documentTermFreqs.put(documentTermFreq.getKey(), new HashMap<>(documentTermFreq.getValue()));
                }
            }
        }

        Map<KEY, Map<TERM, Integer>> keyDocFreqs = keyTermDocFreqs.entrySet().stream()
                .map(keyTermDocFreq -> new Pair<>(keyTermDocFreq.getKey(), keyTermDocFreq.getValue().right))
                .collect(Collectors.toMap(pair -> pair.left, pair -> pair.right));

        // A document seen under two keys with a positive average counts twice for that term.
        Map<TERM, Integer> docFreqs = new HashMap<>();
        for (Map.Entry<KEY, Map<TERM, Integer>> entry : keyDocFreqs.entrySet()) {
            for (Map.Entry<TERM, Integer> termFreq : entry.getValue().entrySet()) {
                if (docFreqs.containsKey(termFreq.getKey())) {
                    docFreqs.put(termFreq.getKey(), docFreqs.get(termFreq.getKey()) + termFreq.getValue());
                } else {
                    docFreqs.put(termFreq.getKey(), termFreq.getValue());
                }
            }
        }

        return new TFIDF<>(documentTermFreqs, docFreqs);
    }
}
