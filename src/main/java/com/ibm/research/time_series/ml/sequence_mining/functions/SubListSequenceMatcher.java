/*
 * Finds the sequence's item sets in window order, each contained in one observation, with at most
 * permittedIntervalDeviation observations skipped between consecutive matches. matches tries each
 * start observation that holds the first item set, and extend places the remaining item sets by
 * backtracking recursion into a shared positions array. The first complete placement is copied to
 * the result in window order.
 */
package com.ibm.research.time_series.ml.sequence_mining.functions;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSetSequence;

import java.util.List;

/**
 * Matches the sequence as a run of the window: between two consecutive matched item sets at most
 * permittedIntervalDeviation observations may be skipped (0 asks for a contiguous run). The first
 * run in window order is returned.
 */
public class SubListSequenceMatcher<T> implements SequenceMatcher<T> {

    private static final long serialVersionUID = 6620734213526271513L;

    private double permittedIntervalDeviation;

    public SubListSequenceMatcher(double permittedIntervalDeviation) {
        this.permittedIntervalDeviation = permittedIntervalDeviation;
    }

    @Override
    public ObservationCollection<ItemSet<T>> matches(ItemSetSequence<T> sequence, ObservationCollection<ItemSet<T>> window) {
        // positions[i] will hold the window index of the observation that matches item set i of
        // the sequence.
        final List<Observation<ItemSet<T>>> observations = window.toList();
        final int[] positions = new int[sequence.size()];
        final TSBuilder<ItemSet<T>> tsbuilder = Observations.newBuilder();
        // An empty sequence yields an empty collection, while a non-empty sequence with no run
        // found yields null.
        if (sequence.size() == 0) return tsbuilder.result();

        for (int start = 0; start < observations.size(); start++) {
            if (observations.get(start).getValue().containsAll(sequence.get(0))) {
                positions[0] = start;
                // extend fills positions[1..] in place; if it fails, the next start overwrites
                // those entries, so no reset is needed.
                if (extend(sequence, observations, positions, 1)) {
                    for (int position : positions) {
                        tsbuilder.add(observations.get(position));
                    }
                    return tsbuilder.result();
                }
            }
        }
        return null;
    }

    private boolean extend(ItemSetSequence<T> sequence, List<Observation<ItemSet<T>>> observations, int[] positions, int next) {
        if (next == sequence.size()) return true;
        // The gap counts the observations strictly between two matches: with the previous match at
        // index 2 and a deviation of 1, p runs 3 (gap 0) and 4 (gap 1) and stops before 5. A
        // fractional deviation such as 1.5 acts like 1.
        for (int p = positions[next - 1] + 1; p < observations.size() && p - positions[next - 1] - 1 <= permittedIntervalDeviation; p++) {
            if (observations.get(p).getValue().containsAll(sequence.get(next))) {
                positions[next] = p;
                // If the later item sets cannot be placed, the loop goes on to the next candidate
                // for this one, so an early pick does not hide a valid run further on.
                if (extend(sequence, observations, positions, next + 1)) return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "matcher(type=sublist permitted_interval_deviation=" + permittedIntervalDeviation + ")";
    }
}
