package com.ibm.research.time_series.ml.sequence_mining.functions;

import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.ml.sequence_mining.containers.DiscriminatorySubSequenceModel;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;

import java.util.function.BiFunction;

/**
 * Functions that score a sequence of item sets against a discriminatory sub-sequence model.
 */
public class DiscriminatoryScoringFunctions {

    /**
     * @param minLift sub-sequences with a lower lift are ignored
     * @return a function giving the fraction of the model's sub-sequences with lift at least
     * minLift that match the sequence
     */
    public static <T> BiFunction<DiscriminatorySubSequenceModel<T>, ObservationCollection<ItemSet<T>>, Double> liftBased(double minLift) {
        return (model, sequence) -> model.score(sequence, minLift);
    }
}
