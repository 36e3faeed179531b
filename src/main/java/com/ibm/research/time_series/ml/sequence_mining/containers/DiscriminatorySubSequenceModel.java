/*
 * Holds the result of discriminatory sub-sequence mining: the sub-sequences with their statistics,
 * the matcher used to test them, min support, creation date, free-text metadata and an optional
 * list of peaks. save writes these as one UTF-8 JSON object, and load reads the same keys back, so
 * a saved model round-trips through JSON. A null peaks list is stored as an absent key. score uses
 * the matcher to measure how many sufficiently lifted sub-sequences occur in a collection, and
 * toString renders the whole model as indented nested text.
 */
package com.ibm.research.time_series.ml.sequence_mining.containers;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.ml.sequence_mining.functions.SequenceMatcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The fields are public and final, but the lists are stored as given, so a caller holding the
 * passed-in lists can still change the model's contents.
 */
public class DiscriminatorySubSequenceModel<T> implements Serializable {

    private static final Logger logger = LogManager.getLogger(DiscriminatorySubSequenceModel.class);
    /**
     * Identifies the class in Java serialization; changing it makes previously serialized
     * instances fail to deserialize.
     */
    private static final long serialVersionUID = -5928582538823711293L;

    public final List<DiscriminatorySubSequence<T>> discriminatorySubSequences;
    public final SequenceMatcher<T> sequenceMatcher;
    public final double minSupport;
    public final LocalDateTime creationDate;
    public final String metadata;
    /**
     * Null means the model carries no peak data: toString reports peaks as unsupported, save omits
     * the sub-sequence-peaks key, and load sets this to null when that key is absent.
     */
    public final List<SubSequencePeak<T>> peaks;

    public List<DiscriminatorySubSequence<T>> discriminatorySubSequences() {
        return discriminatorySubSequences;
    }

    public SequenceMatcher<T> sequenceMatcher() {
        return sequenceMatcher;
    }

    public double minSupport() {
        return minSupport;
    }

    public LocalDateTime creationDate() {
        return creationDate;
    }

    public String metadata() {
        return metadata;
    }

    public List<SubSequencePeak<T>> peaks() {
        return peaks;
    }

    @Override
    public String toString() {
        // This stays as the unsupported message only when peaks is null; an empty list instead
        // renders as an empty parenthesised block.
        String peaksString = "peaks not supported by this model";
        if (peaks != null) {
            peaksString = new StringBuilder("(\n")
                    .append(peaks.stream()
                            .map(peak -> new StringBuilder("\t\tsub-sequence-peak(\n")
                                    .append("\t\t\tpeak=")
                                    .append(peak.peakSequence)
                                    .append("\n\t\t\toccurrences=")
                                    .append(peak.numOccurrences)
                                    .append("\n\t\t)")
                                    .toString())
                            .collect(Collectors.joining("\n")))
                    .append("\n\t)")
                    .toString();

        }
        String sequencesString = "None";
        // An empty list renders as None; the list itself must be non-null because isEmpty is
        // called on it.
        if (!discriminatorySubSequences.isEmpty()) {
            // Each sub-sequence is shown with its id, statistics and items. Null inter-arrival
            // statistics print as None and a null lift list prints an unsupported message, so
            // models without those values still render.
            sequencesString = new StringBuilder("(\n")
                    .append(discriminatorySubSequences.stream()
                            .map(sequence -> new StringBuilder("\t\tdiscriminatory-sub-sequence(\n")
                                    .append("\t\t\tsequence-id=")
                                    .append(sequence.sequenceID)
                                    .append("\n")
                                    .append("\t\t\tstatistics=discriminatory-sub-sequence-statistics(\n")
                                    .append("\t\t\t\tinter-arrival-statistics=")
                                    .append(sequence.statistics.interArrivalStatistics != null ?
                                            new StringBuilder("(\n")
                                                    .append(sequence.statistics.interArrivalStatistics.stream()
                                                            .map(stats -> new StringBuilder("\t\t\t\t\t").append(stats.toString())
                                                                    .toString())
                                                            .collect(Collectors.joining("\n")))
                                                    .append("\n\t\t\t\t)\n")
                                                    .toString() :
                                            "None\n")
                                    .append("\t\t\t\toriginal-size-left=")
                                    .append(sequence.statistics.originalSizeLeft)
                                    .append("\n\t\t\t\toriginal-size-right=")
                                    .append(sequence.statistics.originalSizeRight)
                                    .append("\n\t\t\t\tbinary-match-norm-frequency-left=")
                                    .append(sequence.statistics.binaryMatchNormalizedFrequencyLeft)
                                    .append("\n\t\t\t\tbinary-match-norm-frequency-right=")
                                    .append(sequence.statistics.binaryMatchNormalizedFrequencyRight)
                                    .append("\n\t\t\t\tcoverage-left=")
                                    .append(sequence.statistics.coverageLeft())
                                    .append("\n\t\t\t\tcoverage-right=")
                                    .append(sequence.statistics.coverageRight())
                                    .append("\n\t\t\t\tlift=")
                                    .append(sequence.statistics.lift())
                                    .append("\n\t\t\t\tlift-sequence=")
                                    .append(sequence.statistics.lifts != null ?
                                            sequence.statistics.lifts.stream().map(d -> d.toString()).collect(Collectors.joining(",", "[", "]"))
                                            : "lift sequence not supported by this model")
                                    .append("\n\t\t\t)\n\t\t\tsequence=")
                                    .append(sequence.sequence.toString())
                                    .append("\n\t\t)")
                                    .toString())
                            .collect(Collectors.joining("\n")))
                    .append("\n\t)")
                    .toString();
        }

        // The matcher's toString is called directly, so a model built with a null matcher cannot
        // be rendered.
        return new StringBuilder("discriminatory-sub-sequence-model(\n")
                .append("\tmatcher=")
                .append(sequenceMatcher.toString())
                .append("\n")
                .append("\tpeaks=")
                .append(peaksString)
                .append("\n")
                .append("\tsub-sequences=")
                .append(sequencesString)
                .append("\n)")
                .toString();
    }

    /**
     * Parses the whole stream as a JSON tree and rebuilds each part from the keys that save
     * writes. A missing creation-date, min-support or metadata key makes get return null, so the
     * following asText or asDouble call throws an unchecked NullPointerException that the catches
     * below do not handle.
     */
    public static <T> DiscriminatorySubSequenceModel<T> load(InputStream inputstream) {
        try {
            ObjectMapper om = new ObjectMapper();
            JsonNode model = om.readTree(inputstream);
            SequenceMatcher<T> sequenceMatcher = SequenceMatcher.fromJson(model);
            // Parses the ISO-8601 text that LocalDateTime.toString produces in save.
            LocalDateTime creationDate = LocalDateTime.parse(model.get("creation-date").asText());
            double minSupport = model.get("min-support").asDouble();
            String metadata = model.get("metadata").asText();
            // Sub-sequences are read back in file order, which is the descending-statistics order
            // that save wrote.
            JsonNode jsubsequenes = model.get("frequent-subsequences");
            List<DiscriminatorySubSequence<T>> fsubsesquences = new ArrayList<>();
            for (int i = 0; i < jsubsequenes.size(); ++i) {
                JsonNode jsubsequene = jsubsequenes.get(i);
                DiscriminatorySubSequence<T> fsubsequene = DiscriminatorySubSequence.fromJson(jsubsequene);
                fsubsesquences.add(fsubsequene);
            }
            List<SubSequencePeak<T>> peaks = new ArrayList<>();
            // An absent key yields a null peaks list, while a present but empty array yields an
            // empty list, so the two cases stay distinct after loading.
            if (model.has("sub-sequence-peaks")) {
                JsonNode jpeaks = model.get("sub-sequence-peaks");
                for (int i = 0; i < jpeaks.size(); ++i) {
                    JsonNode jpeak = jpeaks.get(i);
                    SubSequencePeak<T> peak = SubSequencePeak.fromJson(jpeak);
                    peaks.add(peak);
                }
            } else {
                peaks = null;
                logger.warn("This model did not contain SubSequencePeaks, so therefore will not support that functionality");
            }

            DiscriminatorySubSequenceModel<T> fssModel = new DiscriminatorySubSequenceModel<T>(fsubsesquences, peaks, sequenceMatcher, minSupport, creationDate, metadata);
            return fssModel;
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Stores every argument by reference, with no copying or validation; peaks may be null to mark
     * a model without peak data.
     */
    public DiscriminatorySubSequenceModel(List<DiscriminatorySubSequence<T>> discriminatorySubSequences, List<SubSequencePeak<T>> peaks, SequenceMatcher<T> sequenceMatcher, double minSupport, LocalDateTime creationDate, String metadata) {
        this.discriminatorySubSequences = discriminatorySubSequences;
        this.peaks = peaks;
        this.sequenceMatcher = sequenceMatcher;
        this.minSupport = minSupport;
        this.creationDate = creationDate;
        this.metadata = metadata;
    }

    /**
     * @param collection    The collection of observations
     * @param liftThreshold minimum lift value to use during scoring
     * @return The fraction of sub-sequences that had at least one match on the collection
     * This is also called the coverage of the collection
     */
    public double score(ObservationCollection<ItemSet<T>> collection, double liftThreshold) {
        // Keeps only sub-sequences whose lift is at least liftThreshold; this local list shadows
        // the field for the rest of the method.
        List<DiscriminatorySubSequence<T>> discriminatorySubSequences = this.discriminatorySubSequences.stream().filter(sequence -> {
            if (sequence.statistics.lift() >= liftThreshold)
                return true;
            return false;
        }).collect(Collectors.toList());
        int totalMatchCount = 0;
        for (DiscriminatorySubSequence<T> subSequence : discriminatorySubSequences) {
            // A non-null result counts as one match however many occurrences it holds, so each
            // sub-sequence adds at most one.
            ObservationCollection<ItemSet<T>> match = sequenceMatcher.matches(subSequence.sequence, collection);
            if (match != null)
                ++totalMatchCount;
        }
        // For example, if 4 sub-sequences pass the filter and 3 match, the score is 3 / 4 = 0.75.
        // If none pass, the cast makes this 0.0 / 0, which yields NaN rather than throwing.
        return (double) totalMatchCount / discriminatorySubSequences.size();
    }

    public void save(OutputStream outputStream) {
        JsonFactory factory = new JsonFactory();
        // Sorts by the statistics objects' natural order and then reverses, so the highest by that
        // order are written first. Because the sort is stable, equal elements end up in the
        // reverse of their original order.
        List<DiscriminatorySubSequence<T>> sorted = discriminatorySubSequences.stream().sorted(Comparator.comparing(s -> s.statistics)).collect(Collectors.toList());
        Collections.reverse(sorted);
        try {
            JsonGenerator generator = factory.createJsonGenerator(outputStream, JsonEncoding.UTF8);
            // Pretty printing adds only whitespace; load reads the tree with an ObjectMapper and
            // is unaffected by it.
            generator.setPrettyPrinter(new DefaultPrettyPrinter());
            generator.writeStartObject();
            generator.writeFieldName("frequent-subsequences");
            generator.writeStartArray();
            for (DiscriminatorySubSequence<T> discriminatorySubSequence : sorted) {
                discriminatorySubSequence.writeJson(generator);
            }
            generator.writeEndArray();
            // The matcher writes its own fields into the same top-level object, which load mirrors
            // by passing the root node to SequenceMatcher.fromJson.
            sequenceMatcher.writeJson(generator);
            generator.writeStringField("creation-date", creationDate.toString());
            generator.writeNumberField("min-support", minSupport);
            generator.writeStringField("metadata", metadata);
            // Writing nothing when peaks is null is what lets load restore null from the missing
            // key.
            if (peaks != null) {
                generator.writeFieldName("sub-sequence-peaks");
                generator.writeStartArray();
                for (SubSequencePeak<T> peak : peaks) {
                    peak.writeJson(generator);
                }
                generator.writeEndArray();
            }
            generator.writeEndObject();
            // Closing flushes buffered JSON to the stream. Under Jackson's default settings it
            // also closes the caller's output stream, so that stream cannot be written to
            // afterwards.
            generator.close();
        } catch (IOException ex) {
            // The error is rethrown unchecked. The stream may then hold partial JSON.
            throw new UncheckedIOException(ex);
        }
    }

}
