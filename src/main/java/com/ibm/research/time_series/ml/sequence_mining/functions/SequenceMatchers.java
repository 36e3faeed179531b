package com.ibm.research.time_series.ml.sequence_mining.functions;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.ml.sequence_mining.containers.MatcherThreshold;

/**
 * Factories of {@link SequenceMatcher}s.
 */
public class SequenceMatchers {

    /**
     * Ordered match of the sequence with any gaps, accepted by a threshold.
     *
     * @param intervalTolerance acceptance threshold, read according to thresholdType
     * @param thresholdType PM: sequence length over matched span; PS: sequence length over window
     *                      size; MS: matched span over window size
     */
    public static <T> SequenceMatcher<T> subseq(double intervalTolerance, MatcherThreshold thresholdType) {
        switch (thresholdType) {
            case PM: return new SubSeqSequenceMatcherPM<>(intervalTolerance);
            case PS: return new SubSeqSequenceMatcherPS<>(intervalTolerance);
            case MS: return new SubSeqSequenceMatcherMS<>(intervalTolerance);
        }
        throw new TSRuntimeException("Must be one of PM, PS, MS");
    }

    /**
     * Ordered match of the sequence with any gaps.
     */
    public static <T> SequenceMatcher<T> seq() {
        return new SeqSequenceMatcher<>();
    }

    /**
     * Match of the sequence as a run of the window.
     *
     * @param permittedIntervalDeviation how many observations may be skipped between two
     *                                   consecutive matched item sets
     */
    public static <T> SequenceMatcher<T> sublist(double permittedIntervalDeviation) {
        return new SubListSequenceMatcher<>(permittedIntervalDeviation);
    }
}
