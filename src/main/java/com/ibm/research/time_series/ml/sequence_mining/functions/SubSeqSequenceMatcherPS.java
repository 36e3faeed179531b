package com.ibm.research.time_series.ml.sequence_mining.functions;

import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSetSequence;

/**
 * Ordered match of the sequence, accepted when the sequence length is at least threshold of the
 * window size. The result holds only the matched observations.
 */
public class SubSeqSequenceMatcherPS<T> implements SequenceMatcher<T> {

    private static final long serialVersionUID = 1270139587407462851L;

    private double threshold;

    public SubSeqSequenceMatcherPS(double threshold) {
        this.threshold = threshold;
    }

    @Override
    public ObservationCollection<ItemSet<T>> matches(ItemSetSequence<T> sequence, ObservationCollection<ItemSet<T>> window) {
        if ((((double) sequence.size()) / window.size()) < threshold)
            return null;

        return SeqSequenceMatcher.matchInOrder(sequence, window);
    }

    @Override
    public String toString() {
        return "matcher(type=subseq match_threshold=" + threshold + " threshold_type=ps)";
    }
}
