/*
 * Stores the result of frequent sub-sequence mining and round-trips it through one JSON object.
 * save writes the sub-sequences as an array, then the matcher field, the creation date, the
 * minimum support and the metadata; load rebuilds each part from the same field names, handing
 * sub-sequences to FrequentSubSequence.fromJson and the matcher to SequenceMatcher.fromJson. Both
 * the matcher and the items are Java-serialized inside that JSON, so their classes must be
 * serializable for save to succeed.
 */
package com.ibm.research.time_series.ml.sequence_mining.containers;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.research.time_series.ml.sequence_mining.functions.SequenceMatcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Holds mined frequent sub-sequences, the matcher that finds them and the support threshold. It
 * round-trips through JSON via save and load.
 */
public class FrequentSubSequenceModel<T> implements Serializable {

    private static final long serialVersionUID = 6958195337925880617L;

    public final List<FrequentSubSequence<T>> frequentSubSequences;
    public final SequenceMatcher<T> sequenceMatcher;
    public final double minSupport;
    public final LocalDateTime creationDate;
    public final String metadata;

    public FrequentSubSequenceModel(List<FrequentSubSequence<T>> frequentSubSequences, SequenceMatcher<T> sequenceMatcher, double minSupport, LocalDateTime creationDate, String metadata) {
        this.frequentSubSequences = frequentSubSequences;
        this.sequenceMatcher = sequenceMatcher;
        this.minSupport = minSupport;
        this.creationDate = creationDate;
        this.metadata = metadata;
    }

    @Override
    public String toString() {
        // Each sub-sequence is printed on its own indented line together with its coverage, the
        // fraction of mined sequences it matched.
        return "frequent-sub-sequence-model(\n" +
                "\tmatcher=" + sequenceMatcher + "\n" +
                "\tsub-sequences=" + frequentSubSequences.stream()
                        .map(s -> "\t\tfrequent-sub-sequence(sequence-id=" + s.sequenceID + " coverage=" + s.statistics.coverage() + " sequence=" + s.sequence + ")")
                        .collect(Collectors.joining("\n", "(\n", "\n\t)")) + "\n" +
                ")";
    }

    /**
     * Expects the object written by save. Returns null when reading fails.
     */
    public static <T> FrequentSubSequenceModel<T> load(InputStream inputStream) {
        try {
            JsonNode model = new ObjectMapper().readTree(inputStream);
            SequenceMatcher<T> sequenceMatcher = SequenceMatcher.fromJson(model);
            // LocalDateTime.toString in save produces ISO-8601 text, which LocalDateTime.parse
            // accepts, so the date round-trips.
            LocalDateTime creationDate = LocalDateTime.parse(model.get("creation-date").asText());
            double minSupport = model.get("min-support").asDouble();
            String metadata = model.get("metadata").asText();
            List<FrequentSubSequence<T>> subSequences = new ArrayList<>();
            // Iterating a JsonNode array yields its elements in order, so sub-sequences come back
            // in the order save wrote them.
            for (JsonNode jsubSequence : model.get("frequent-subsequences")) {
                subSequences.add(FrequentSubSequence.fromJson(jsubSequence));
            }
            return new FrequentSubSequenceModel<>(subSequences, sequenceMatcher, minSupport, creationDate, metadata);
        } catch (IOException | ClassNotFoundException ex) {
            // Read and decode failures are only reported on standard error and the method falls
            // through to return null, so callers must check the result.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the model as UTF-8 JSON. Closing the generator also closes outputStream.
     */
    public void save(OutputStream outputStream) {
        try (JsonGenerator generator = new JsonFactory().createGenerator(outputStream, JsonEncoding.UTF8)) {
            // Pretty printing only changes layout; load parses the tree regardless of whitespace.
            generator.setPrettyPrinter(new DefaultPrettyPrinter());
            generator.writeStartObject();
            generator.writeArrayFieldStart("frequent-subsequences");
            for (FrequentSubSequence<T> subSequence : frequentSubSequences) {
                subSequence.writeJson(generator);
            }
            generator.writeEndArray();
            // The matcher adds its own "matcher" field to this object, which is where
            // SequenceMatcher.fromJson in load looks for it.
            sequenceMatcher.writeJson(generator);
            generator.writeStringField("creation-date", creationDate.toString());
            generator.writeNumberField("min-support", minSupport);
            generator.writeStringField("metadata", metadata);
            generator.writeEndObject();
            generator.close();
        } catch (IOException ex) {
            // The IOException is rethrown unchecked so save needs no throws clause; unlike load,
            // which returns null, the caller sees the failure.
            throw new UncheckedIOException(ex);
        }
    }
}
