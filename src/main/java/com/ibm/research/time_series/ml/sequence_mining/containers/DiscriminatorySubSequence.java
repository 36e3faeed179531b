/*
 * Pairs a mined sub-sequence with its discriminatory statistics and an identifier, and writes them
 * as one JSON object that fromJson reads back. The statistics and the sequence each add their own
 * fields to that object, so their field names must stay distinct from each other and from
 * "sequence-id".
 */
package com.ibm.research.time_series.ml.sequence_mining.containers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.Serializable;

/**
 * A sub-sequence with the statistics that make it discriminatory.
 *
 * @param <T> item type
 */
public class DiscriminatorySubSequence<T> implements JsonIO, Serializable {

    private static final long serialVersionUID = 5521470941606427283L;

    public final long sequenceID;
    public final ItemSetSequence<T> sequence;
    public final DiscriminatorySubSequenceStatistics statistics;

    public DiscriminatorySubSequence(ItemSetSequence<T> sequence, DiscriminatorySubSequenceStatistics statistics, long sequenceID) {
        this.sequence = sequence;
        this.statistics = statistics;
        this.sequenceID = sequenceID;
    }

    public long sequenceID() {
        return sequenceID;
    }

    public ItemSetSequence<T> sequence() {
        return sequence;
    }

    public DiscriminatorySubSequenceStatistics statistics() {
        return statistics;
    }

    @Override
    public String toString() {
        // Lift comes from the statistics, so a sub-sequence matched by 5 of 10 left and 1 of 20
        // right sequences prints lift=10.0, that is 0.5 / 0.05.
        return "discriminatory-sub-sequence(sequence-id=" + sequenceID + ", lift=" + statistics.lift() +
                ", sequence=" + sequence + ")";
    }

    /**
     * Writes one JSON object: "sequence-id", the statistics fields and the sequence
     */
    @Override
    public void writeJson(JsonGenerator gen) throws IOException {
        gen.writeStartObject();
        gen.writeNumberField("sequence-id", sequenceID);
        statistics.writeJson(gen);
        sequence.writeJson(gen);
        gen.writeEndObject();
    }

    /**
     * Reads all three parts from this same node, mirroring writeJson; ClassNotFoundException comes
     * from decoding the items of the sequence.
     */
    public static <T> DiscriminatorySubSequence<T> fromJson(JsonNode node) throws IOException, ClassNotFoundException {
        long sequenceID = node.get("sequence-id").asLong();
        DiscriminatorySubSequenceStatistics statistics = DiscriminatorySubSequenceStatistics.fromJson(node);
        ItemSetSequence<T> sequence = ItemSetSequence.fromJson(node);
        return new DiscriminatorySubSequence<>(sequence, statistics, sequenceID);
    }
}
