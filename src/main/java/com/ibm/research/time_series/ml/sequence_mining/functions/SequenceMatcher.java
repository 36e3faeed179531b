package com.ibm.research.time_series.ml.sequence_mining.functions;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSetSequence;
import com.ibm.research.time_series.ml.sequence_mining.containers.JsonIO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Base64;

/**
 * Finds a sequence of item sets in a series of item sets. An item set of the sequence matches an
 * observation when the observed item set contains all of its items.
 *
 * @param <T> item type
 */
public interface SequenceMatcher<T> extends JsonIO, Serializable {

    /**
     * @param sequence the sequence to look for
     * @param window the observed item sets
     * @return the matched part of the window, or null when the sequence does not match
     */
    ObservationCollection<ItemSet<T>> matches(ItemSetSequence<T> sequence, ObservationCollection<ItemSet<T>> window);

    /**
     * Writes the field "matcher" (this matcher Java-serialized, base64 encoded) into the object the
     * generator is in.
     */
    @Override
    default void writeJson(JsonGenerator gen) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutput out = new ObjectOutputStream(bos)) {
            out.writeObject(this);
        }
        gen.writeBinaryField("matcher", bos.toByteArray());
    }

    /**
     * Reads the matcher from the "matcher" field written by {@link #writeJson}. Only sequence
     * matcher classes (and primitives) may be resolved.
     */
    @SuppressWarnings("unchecked")
    static <T> SequenceMatcher<T> fromJson(JsonNode json) throws IOException, ClassNotFoundException {
        byte[] data = Base64.getDecoder().decode(json.get("matcher").asText().getBytes("UTF-8"));
        try (ObjectInput in = new ObjectInputStream(new ByteArrayInputStream(data)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                Class<?> cls = super.resolveClass(desc);
                if (cls.isPrimitive() || SequenceMatcher.class.isAssignableFrom(cls)) {
                    return cls;
                }
                throw new InvalidClassException(desc.getName(), "not a sequence matcher");
            }
        }) {
            return (SequenceMatcher<T>) in.readObject();
        }
    }
}
