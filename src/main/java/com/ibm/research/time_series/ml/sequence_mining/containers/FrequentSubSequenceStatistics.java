package com.ibm.research.time_series.ml.sequence_mining.containers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * Statistics of a sub-sequence mined from one set of sequences.
 */
public class FrequentSubSequenceStatistics implements JsonIO, Serializable {

    private static final long serialVersionUID = 8290443125366780522L;

    /**
     * one entry per gap between consecutive item sets, or null when not computed
     */
    public final List<InterArrivalStatistics> interArrivalStatistics;
    /**
     * number of sequences mined
     */
    public final long originalSize;
    /**
     * number of sequences with at least one match
     */
    public final double binaryMatchNormalizedFrequency;

    public FrequentSubSequenceStatistics(List<InterArrivalStatistics> interArrivalStatistics, long originalSize, double binaryMatchNormalizedFrequency) {
        this.interArrivalStatistics = interArrivalStatistics;
        this.originalSize = originalSize;
        this.binaryMatchNormalizedFrequency = binaryMatchNormalizedFrequency;
    }

    /**
     * @return fraction of sequences matched
     */
    public double coverage() {
        return binaryMatchNormalizedFrequency / originalSize;
    }

    /**
     * Writes the statistics as fields of the object the generator is in
     */
    @Override
    public void writeJson(JsonGenerator gen) throws IOException {
        InterArrivalStatistics.writeJsonList(gen, interArrivalStatistics);
        gen.writeNumberField("original-size", originalSize);
        gen.writeNumberField("binary-match-norm-frequency", binaryMatchNormalizedFrequency);
    }

    public static FrequentSubSequenceStatistics fromJson(JsonNode node) {
        return new FrequentSubSequenceStatistics(
                InterArrivalStatistics.listFromJson(node),
                node.get("original-size").asLong(),
                node.get("binary-match-norm-frequency").asDouble());
    }
}
