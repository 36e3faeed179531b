package com.ibm.research.time_series.ml.sequence_mining.functions;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSetSequence;

/**
 * Ordered match of the sequence, accepted when the span from the first to the last match covers
 * at least threshold of the window. The result holds the whole span.
 */
public class SubSeqSequenceMatcherMS<T> implements SequenceMatcher<T> {

    private static final long serialVersionUID = 3398870470968406151L;

    private double threshold;

    public SubSeqSequenceMatcherMS(double threshold) {
        this.threshold = threshold;
    }

    @Override
    public ObservationCollection<ItemSet<T>> matches(ItemSetSequence<T> sequence, ObservationCollection<ItemSet<T>> window) {
        final TSBuilder<ItemSet<T>> tsbuilder = Observations.newBuilder();
        int next = 0;
        for (Observation<ItemSet<T>> observation : window) {
            if (next == sequence.size()) break;
            if (observation.getValue().containsAll(sequence.get(next))) {
                tsbuilder.add(observation);
                next++;
            } else if (next > 0) {
                // observations between matches belong to the span
                tsbuilder.add(observation);
            }
        }
        ObservationCollection<ItemSet<T>> tspan = tsbuilder.result();
        if (next == sequence.size() && (((double) tspan.size()) / window.size()) >= threshold)
            return tspan;
        else
            return null;
    }

    @Override
    public String toString() {
        return "matcher(type=subseq match_threshold=" + threshold + " threshold_type=ms)";
    }
}
