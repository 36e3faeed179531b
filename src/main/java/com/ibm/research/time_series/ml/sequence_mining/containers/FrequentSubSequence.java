/*
 * Pairs a frequent sub-sequence with its single-set statistics and an identifier;
 * FrequentSubSequenceModel writes each one as an element of its array and reads it back with
 * fromJson. Statistics and sequence write their fields into the same object as "sequence-id", so a
 * reader finds all of them on one node.
 */
package com.ibm.research.time_series.ml.sequence_mining.containers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.Serializable;

/**
 * A frequent sub-sequence with its statistics.
 *
 * @param <T> item type
 */
public class FrequentSubSequence<T> implements JsonIO, Serializable {

    private static final long serialVersionUID = -4598164788410404155L;

    public final long sequenceID;
    public final ItemSetSequence<T> sequence;
    public final FrequentSubSequenceStatistics statistics;

    public FrequentSubSequence(ItemSetSequence<T> sequence, FrequentSubSequenceStatistics statistics, long sequenceID) {
        this.sequence = sequence;
        this.statistics = statistics;
        this.sequenceID = sequenceID;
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
     * Takes one element of the model's array; the statistics and the sequence are both read from
     * this node rather than from nested objects.
     */
    public static <T> FrequentSubSequence<T> fromJson(JsonNode node) throws IOException, ClassNotFoundException {
        long sequenceID = node.get("sequence-id").asLong();
        FrequentSubSequenceStatistics statistics = FrequentSubSequenceStatistics.fromJson(node);
        ItemSetSequence<T> sequence = ItemSetSequence.fromJson(node);
        return new FrequentSubSequence<>(sequence, statistics, sequenceID);
    }
}
