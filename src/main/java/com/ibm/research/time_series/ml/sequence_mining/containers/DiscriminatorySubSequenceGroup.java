/*
 * Pairs one head discriminatory sub-sequence with a list of sub-sequences, each carrying a Double
 * that the code names its coverage, and renders them as labelled text. Both values are kept
 * exactly as passed in, so the list returned by the accessor is the caller's own list.
 */
package com.ibm.research.time_series.ml.sequence_mining.containers;

import com.ibm.research.time_series.core.utils.Pair;

import java.io.Serializable;
import java.util.List;

public class DiscriminatorySubSequenceGroup<ITEM> implements Serializable {
    public final DiscriminatorySubSequence<ITEM> head;
    public final List<Pair<DiscriminatorySubSequence<ITEM>, Double>> sequencesAndCoverages;

    public DiscriminatorySubSequenceGroup(DiscriminatorySubSequence<ITEM> head, List<Pair<DiscriminatorySubSequence<ITEM>, Double>> sequencesAndCoverageStats) {
        this.head = head;
        this.sequencesAndCoverages = sequencesAndCoverageStats;
    }

    public DiscriminatorySubSequence<ITEM> head() {
        return head;
    }

    public List<Pair<DiscriminatorySubSequence<ITEM>, Double>> sequencesAndCoverages() {
        return sequencesAndCoverages;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("head\n")
                .append(head.toString())
                .append("\n");
        sb.append("sequences and coverage\n");
        // Pairs are appended back to back, with no separator between them.
        sequencesAndCoverages.forEach(p -> {
            sb.append(p.toString());
        });
        sb.append("\n");
        return sb.toString();
    }

}
