/*
 * Builds a serializable Scala Function2 that scores an itemset sequence against a discriminatory
 * subsequence model by forwarding to the Java liftBased scorer. The static initializer creates the
 * single instance that MODULE$ holds.
 */
package com.ibm.research.time_series.ml.scala_api.sequence_mining.functions;

import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.ml.sequence_mining.containers.DiscriminatorySubSequenceModel;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;

import java.io.Serializable;

import scala.Function2;

public final class DiscriminatoryScoringFunctions$
{
    public final <T> Function2<DiscriminatorySubSequenceModel<T>,
            ObservationCollection<ItemSet<T>>,
            Object>
    liftBased(final double minBoost) {
        // The intersection cast makes the lambda serializable to both Java and Scala. Each apply
        // call rebuilds the Java scorer from the captured minBoost before applying it to the model
        // and sequence.
        return (Function2<DiscriminatorySubSequenceModel<T>, ObservationCollection<ItemSet<T>>, Object> & Serializable & scala.Serializable) 
                (final DiscriminatorySubSequenceModel<T> model, final ObservationCollection<ItemSet<T>> sequence) -> 
                    com.ibm.research.time_series.ml.sequence_mining.functions.DiscriminatoryScoringFunctions.<T>liftBased(minBoost).
                        apply(model, sequence);
    }

    public static DiscriminatoryScoringFunctions$ MODULE$;

    private DiscriminatoryScoringFunctions$() { MODULE$ = this; }

    static
    { new DiscriminatoryScoringFunctions$(); }
}
