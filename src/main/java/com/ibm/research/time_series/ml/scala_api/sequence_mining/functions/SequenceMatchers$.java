package com.ibm.research.time_series.ml.scala_api.sequence_mining.functions;

import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSetSequence;
import com.ibm.research.time_series.ml.sequence_mining.containers.MatcherThreshold;

import scala.Function2;
import scala.Option;

/**
 * Scala friendly mirror of {@link com.ibm.research.time_series.ml.sequence_mining.functions.SequenceMatchers}.
 */
public final class SequenceMatchers$
{
    /** Returns the Java subsequence matcher wrapped as a Scala function.
     *  
     * @param intervalTolerance Maximum allowed difference between interval gaps.
     * @param thresholdType How the maximum allowed difference between interval gaps is determined 
     * @return A sequence matcher consistent with specification.
     */
    public final <T> Function2<ItemSetSequence<T>,
            ObservationCollection<ItemSet<T>>,
        Option<ObservationCollection<ItemSet<T>>>>
    subseq(
            final double intervalTolerance,
            final MatcherThreshold thresholdType)
    {
        // Wrapping turns a null result from the Java matcher into None for Scala callers.
        return new SequenceMatchers$ScalaSequenceMatcher<>(com.ibm.research.time_series.ml.sequence_mining.functions.SequenceMatchers.<T>subseq(intervalTolerance, thresholdType));
    }

    /**
     * Scala callers that omit intervalTolerance get this value, 0.0.
     */
    public final <T> double
    subseq$default$1() { return 0.0; }

    /**
     * Scala callers that omit thresholdType get PS.
     */
    public final <T> MatcherThreshold
    subseq$default$2() { return MatcherThreshold.PS; }

    /** Returns the Java sequence matcher wrapped as a Scala function.
     */
    public final <T> Function2<ItemSetSequence<T>,
            ObservationCollection<ItemSet<T>>,
            Option<ObservationCollection<ItemSet<T>>>>
    seq()
    {
        return new SequenceMatchers$ScalaSequenceMatcher<>(com.ibm.research.time_series.ml.sequence_mining.functions.SequenceMatchers.<T>seq());
    }

    /**
     * Returns the Java sublist matcher wrapped as a Scala function.
     *  
     * @param permittedIntervalDeviation Maximum permitted difference between interval gaps.
     * @return A sequence matcher consistent with specification.
     */
    public final <T> Function2<ItemSetSequence<T>,
            ObservationCollection<ItemSet<T>>,
            Option<ObservationCollection<ItemSet<T>>>>
    sublist(final double permittedIntervalDeviation)
    { return new SequenceMatchers$ScalaSequenceMatcher<>(com.ibm.research.time_series.ml.sequence_mining.functions.SequenceMatchers.<T>sublist(permittedIntervalDeviation)); }

    /**
     * Scala callers that omit permittedIntervalDeviation get this value; the int literal 0 widens
     * to 0.0.
     */
    public final <T> double
    sublist$default$1() { return 0; }
    
    public static SequenceMatchers$ MODULE$;

    /**
     * The static block below creates the only instance, and this constructor stores it in MODULE$.
     * MODULE$ is therefore set as soon as the class is initialized.
     */
    private SequenceMatchers$() { MODULE$ = this; }

    static
    { new SequenceMatchers$(); }
}
