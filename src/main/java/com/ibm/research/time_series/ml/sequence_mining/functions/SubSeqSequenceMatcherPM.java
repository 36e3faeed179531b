package com.ibm.research.time_series.ml.sequence_mining.functions;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSetSequence;

/**
 * Ordered match of the sequence, accepted when the sequence length is at least threshold of the
 * span from the first to the last match. The result holds only the matched observations.
 */
public class SubSeqSequenceMatcherPM<T> implements SequenceMatcher<T> {

    private static final long serialVersionUID = -1532334936870839447L;

    private double threshold;

    public SubSeqSequenceMatcherPM(double threshold) {
        this.threshold = threshold;
    }

    @Override
    public ObservationCollection<ItemSet<T>> matches(ItemSetSequence<T> sequence, ObservationCollection<ItemSet<T>> window) {
        // span length from the first match to the last match, inclusive
        int pos = 0;
        final TSBuilder<ItemSet<T>> tsbuilder = Observations.newBuilder();
        int next = 0;
        for (Observation<ItemSet<T>> observation : window) {
            if (next == sequence.size()) break;
            if (observation.getValue().containsAll(sequence.get(next))) {
                tsbuilder.add(observation);
                next++;
                pos++;
            } else if (next > 0) {
                pos++;
            }
        }
        if (next == sequence.size() && ((double) sequence.size()) / pos >= threshold)
            return tsbuilder.result();
        else
            return null;
    }

    @Override
    public String toString() {
        return "matcher(type=subseq match_threshold=" + threshold + " threshold_type=pm)";
    }
}
