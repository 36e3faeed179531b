package com.ibm.research.time_series.ml.itemset_mining.containers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;
import com.ibm.research.time_series.ml.sequence_mining.containers.JsonIO;

import java.io.IOException;
import java.io.Serializable;

/***
 * Contains a discriminatory item set
 * @param <T> item type
 */
public class DiscriminatoryItemSet<T> implements JsonIO, Serializable {
    /**
     * A fixed serialVersionUID keeps Java-serialized instances readable while the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 7017926517595100074L;

    /**
     * The accessors return the same objects as the public final fields.
     */
    public ItemSet<T> itemSet() {
        return itemSet;
    }

    public DiscriminatoryItemSetStatistics statistics() {
        return statistics;
    }

    /***
     * A unique Id for this item set
     * @return item set ID
     */
    public long itemSetID() { return itemSetID; }

    public final ItemSet<T> itemSet;
    public final DiscriminatoryItemSetStatistics statistics;
    /**
     * Uniqueness is not checked here; this class only stores the value it is given.
     */
    public final long itemSetID;

    /**
     * A generic discriminatory item set containing additional statistics
     * relative to frequent item sets.
     *
     * @param itemSet    item set
     * @param statistics additional statistics
     * @param itemSetID unique ID of this item set
     */
    public DiscriminatoryItemSet(ItemSet<T> itemSet,
                                 DiscriminatoryItemSetStatistics statistics,
                                 long itemSetID) {

        // References are stored as given, with no null checks and no copies. Later changes to the
        // passed objects show through.
        this.itemSet = itemSet;
        this.statistics = statistics;
        this.itemSetID = itemSetID;
    }

    /**
     * Returns a string representation of the discriminatory item set
     */
    @Override
    public String toString() {
        String out;
        // Reads statistics and its durationStatistics directly, so both must be non-null or this
        // throws NullPointerException.
        out = "discriminatory-item-set(\n" +
                "\titem-set-id=" + itemSetID + "\n" +
                "\tstatistics=discriminatory-item-set-statistics(\n" +
                "\t\tduration-statistics=duration-statistics(\n" +
                "\t\t\tmin=" + statistics.durationStatistics.min + "\n" +
                "\t\t\tmax=" + statistics.durationStatistics.max + "\n" +
                "\t\t\tsum=" + statistics.durationStatistics.sum + "\n" +
                "\t\t\tavg=" + statistics.durationStatistics.average + "\n" +
                "\t\t\tvariance=" + statistics.durationStatistics.variance + "\n" +
                "\t\t\tsd=" + statistics.durationStatistics.sd + "\n" +
                "\t\t\tmin-lead-time=" + statistics.durationStatistics.minLeadTime + "\n" +
                "\t\t\tmax-lead-time=" + statistics.durationStatistics.maxLeadTime + "\n" +
                "\t\t\tsum-lead-time=" + statistics.durationStatistics.sumLeadTime + "\n" +
                "\t\t\tavg-lead-time=" + statistics.durationStatistics.averageLeadTime + "\n" +
                "\t\t\tvariance-lead-time=" + statistics.durationStatistics.varianceLeadTime + "\n" +
                "\t\t\tsd-lead-time=" + statistics.durationStatistics.sdLeadTime + "\n" +
                "\t\t\tmin-end-time=" + statistics.durationStatistics.minEndTime + "\n" +
                "\t\t\tmax-end-time=" + statistics.durationStatistics.maxEndTime + "\n" +
                "\t\t\tsum-end-time=" + statistics.durationStatistics.sumEndTime + "\n" +
                "\t\t\tavg-end-time=" + statistics.durationStatistics.averageEndTime + "\n" +
                "\t\t\tvariance-end-time=" + statistics.durationStatistics.varianceEndTime + "\n" +
                "\t\t\tsd-end-time=" + statistics.durationStatistics.sdEndTime + "\n" +
                "\t\t)\n" +
                "\t\toriginal-size-left=" + statistics.originalSizeLeft + "\n" +
                "\t\toriginal-size-right=" + statistics.originalSizeRight + "\n" +
                "\t\tbinary-match-norm-frequency-left=" + statistics.binaryMatchNormalizedFrequencyLeft + "\n" +
                "\t\tbinary-match-norm-frequency-right=" + statistics.binaryMatchNormalizedFrequencyRight + "\n" +
                "\t\tcoverage-left=" + statistics.coverageLeft() + "\n" +
                "\t\tcoverage-right=" + statistics.coverageRight() + "\n" +
                "\t\tlift=" + statistics.lift() + "\n" +
                "\t)\n" +
                "\titem-set=" + itemSet.toString() + "\n" +
                ")";
        return out;
    }

    /**
     * Write JSON model of the discriminating item set
     *
     * @param gen written into
     * @throws IOException the generator encounters an I/O error whilst writing to the output stream
     */
    @Override
    public void writeJson(final JsonGenerator gen) throws IOException {
        gen.writeStartObject();
        gen.writeNumberField("set-id", itemSetID);
        // The statistics and the item set write into the object opened above rather than into
        // nested objects. Their field names must not collide with "set-id" or with each other.
        statistics.writeJson(gen);
        itemSet.writeJson(gen);
        gen.writeEndObject();
    }

    /**
     * Read JSON model of a discriminating item set from a {@link JsonNode}
     *
     * @param node node to read from
     * @param <T>  type
     * @return model
     * @throws IOException            the parser encounters an I/O error whilst reading from the input stream
     * @throws ClassNotFoundException the class of a serialized object entry cannot be found
     */
    static <T> DiscriminatoryItemSet<T> readJson(final JsonNode node) throws IOException, ClassNotFoundException {
        // JsonNode.get returns null for a missing field, so input without "set-id" throws
        // NullPointerException here.
        final long itemSetId = node.get("set-id").asLong();

        // deserialize the statistics
        final DiscriminatoryItemSetStatistics statistics = DiscriminatoryItemSetStatistics.readJson(node);

        // de-serialize the item set
        final ItemSet<T> itemSet = ItemSet.fromJson(node);

        return new DiscriminatoryItemSet<>(itemSet, statistics, itemSetId);
    }
}
