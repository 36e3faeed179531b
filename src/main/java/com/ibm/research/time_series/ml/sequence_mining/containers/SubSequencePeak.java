/*
 * Records a peak sequence of item sets with its occurrence count and writes both into one JSON
 * object that fromJson reads back.
 */
package com.ibm.research.time_series.ml.sequence_mining.containers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.Serializable;

/**
 * A sequence at which the mined sub-sequences peak, with how often it occurred.
 *
 * @param <T> item type
 */
public class SubSequencePeak<T> implements JsonIO, Serializable {

    private static final long serialVersionUID = -2171318468180806404L;

    public final ItemSetSequence<T> peakSequence;
    public final long numOccurrences;

    public SubSequencePeak(ItemSetSequence<T> peakSequence, long numOccurrences) {
        this.peakSequence = peakSequence;
        this.numOccurrences = numOccurrences;
    }

    public ItemSetSequence<T> peakSequence() {
        return peakSequence;
    }

    public long numOccurrences() {
        return numOccurrences;
    }

    /**
     * Writes one JSON object: "occurrences" and the sequence
     */
    @Override
    public void writeJson(JsonGenerator gen) throws IOException {
        // The count is written before the sequence's own "sequence" field; fromJson reads both
        // fields from this one node by name, so their order inside the object does not matter.
        gen.writeStartObject();
        gen.writeNumberField("occurrences", numOccurrences);
        peakSequence.writeJson(gen);
        gen.writeEndObject();
    }

    /**
     * ClassNotFoundException arises when an item of the sequence cannot be deserialized.
     */
    public static <T> SubSequencePeak<T> fromJson(JsonNode node) throws IOException, ClassNotFoundException {
        return new SubSequencePeak<>(ItemSetSequence.fromJson(node), node.get("occurrences").asLong());
    }
}
