/*
 * Holds the item sets mined from a set of samples, together with the minimum support, matcher,
 * creation date and metadata, and converts them all to and from one JSON object. save writes the
 * scalar fields, then an array with one entry per item set, then lets the matcher write into the
 * root object. load reads the matcher from that same root node and each array entry through
 * FrequentItemSet.fromJsonNode, so the keys used by the two methods have to match.
 */
package com.ibm.research.time_series.ml.itemset_mining.containers;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.research.time_series.ml.itemset_mining.functions.ItemSetMatcher;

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
 * Model holding the item sets found frequent in a set of samples, with the matcher that finds
 * them. It round-trips through JSON via save and load.
 */
public class FrequentItemSetModel<T> implements Serializable {

    private static final long serialVersionUID = -6431183040963858407L;

    public final List<FrequentItemSet<T>> frequentItemSets;
    public final ItemSetMatcher<T> itemSetMatcher;
    public final double minSupport;
    public final LocalDateTime creationDate;
    public final String metadata;

    public FrequentItemSetModel(List<FrequentItemSet<T>> frequentItemSets, ItemSetMatcher<T> itemSetMatcher, double minSupport, LocalDateTime creationDate, String metadata) {
        this.frequentItemSets = frequentItemSets;
        this.itemSetMatcher = itemSetMatcher;
        this.minSupport = minSupport;
        this.creationDate = creationDate;
        this.metadata = metadata;
    }

    @Override
    public String toString() {
        // Item sets are joined one per line between (\n and \n\t). For example, sets A and B give
        // (\nA\nB\n\t), and an empty list gives (\n\n\t).
        return "frequent-item-set-model(\n" +
                "\tmatcher=" + itemSetMatcher + "\n" +
                "\titem-sets=" + frequentItemSets.stream().map(FrequentItemSet::toString).collect(Collectors.joining("\n", "(\n", "\n\t)")) + "\n" +
                ")";
    }

    /**
     * Expects the object written by save. Returns null when reading fails.
     */
    public static <T> FrequentItemSetModel<T> load(InputStream inputStream) {
        try {
            JsonNode jsonNode = new ObjectMapper().readTree(inputStream);
            // The matcher is read from the root object because save has the matcher write into the
            // root object.
            ItemSetMatcher<T> itemSetMatcher = ItemSetMatcher.fromJson(jsonNode);
            // LocalDateTime.toString writes an ISO-8601 local date-time that parse accepts, so
            // saved dates round-trip. A malformed date throws DateTimeParseException, which is
            // unchecked and not caught here.
            LocalDateTime creationDate = LocalDateTime.parse(jsonNode.get("creation-date").asText());
            double minSupport = jsonNode.get("min-support").asDouble();
            // Metadata saved as null comes back as the four-letter text null, because a JSON null
            // node returns that string from asText.
            String metadata = jsonNode.get("metadata").asText();
            List<FrequentItemSet<T>> frequentItemSets = new ArrayList<>();
            for (JsonNode jitemSet : jsonNode.get("frequent-item-sets")) {
                frequentItemSets.add(FrequentItemSet.fromJsonNode(jitemSet));
            }
            return new FrequentItemSetModel<>(frequentItemSets, itemSetMatcher, minSupport, creationDate, metadata);
        } catch (IOException | ClassNotFoundException e) {
            // Failures are only printed to standard error; the caller gets null and no exception.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the model as UTF-8 JSON. Closing the generator also closes outputStream.
     */
    public void save(OutputStream outputStream) {
        try (JsonGenerator generator = new JsonFactory().createGenerator(outputStream, JsonEncoding.UTF8)) {
            // Pretty printing only adds whitespace, so load reads the same structure either way.
            generator.setPrettyPrinter(new DefaultPrettyPrinter());
            generator.writeStartObject();
            generator.writeNumberField("min-support", minSupport);
            generator.writeStringField("creation-date", creationDate.toString());
            generator.writeStringField("metadata", metadata);
            // Each item set has to write one complete JSON value, since its output goes straight
            // into this array.
            generator.writeArrayFieldStart("frequent-item-sets");
            for (FrequentItemSet<T> frequentItemSet : frequentItemSets) {
                frequentItemSet.writeJson(generator);
            }
            generator.writeEndArray();
            // The matcher writes after the array and before the root object closes, so its output
            // has to be fields of the root object.
            itemSetMatcher.writeJson(generator);
            generator.writeEndObject();
            // The explicit close flushes the output before the try block ends; try-with-resources
            // then closes the generator once more.
            generator.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Unlike load, save both prints and rethrows, so a failed write is never silent.
            throw new UncheckedIOException(e);
        }
    }
}
