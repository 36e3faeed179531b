package com.ibm.research.time_series.ml.sequence_mining.functions;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSetSequence;

/**
 * Matches the item sets of the sequence in order, each at its earliest observation containing
 * it; any number of observations may lie between two matches.
 */
public class SeqSequenceMatcher<T> implements SequenceMatcher<T> {

    private static final long serialVersionUID = -4335398611926226003L;

    /**
     * Returns the matched observations, or null when the window does not hold the whole sequence
     */
    @Override
    public ObservationCollection<ItemSet<T>> matches(ItemSetSequence<T> sequence, ObservationCollection<ItemSet<T>> window) {
        return matchInOrder(sequence, window);
    }

    /**
     * {@link #matches} of this matcher, which {@link SubSeqSequenceMatcherPS} runs after its threshold check
     */
    static <T> ObservationCollection<ItemSet<T>> matchInOrder(ItemSetSequence<T> sequence, ObservationCollection<ItemSet<T>> window) {
        final TSBuilder<ItemSet<T>> tsbuilder = Observations.newBuilder();
        int next = 0;
        for (Observation<ItemSet<T>> observation : window) {
            if (next == sequence.size()) break;
            if (observation.getValue().containsAll(sequence.get(next))) {
                tsbuilder.add(observation);
                next++;
            }
        }
        if (next == sequence.size())
            return tsbuilder.result();
        else
            return null;
    }

    @Override
    public String toString() {
        return "matcher(type=seq)";
    }
}
