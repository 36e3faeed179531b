package com.ibm.research.time_series.ml.itemset_mining.containers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.research.time_series.ml.sequence_mining.containers.JsonIO;

import java.io.IOException;
import java.io.Serializable;

/**
 * Statistics of an item set mined from one set of samples.
 */
public class FrequentItemSetStatistics implements JsonIO, Serializable {

    private static final long serialVersionUID = 1417925380466123350L;

    public final DurationStatistics durationStatistics;
    /**
     * number of samples mined
     */
    public final long originalSize;
    /**
     * number of samples with at least one match
     */
    public final double binaryMatchNormFrequency;
    /**
     * number of matches over all samples
     */
    public final double multiMatchNormFrequency;

    public FrequentItemSetStatistics(DurationStatistics durationStatistics, long originalSize, double binaryMatchNormFrequency, double multiMatchNormFrequency) {
        this.durationStatistics = durationStatistics;
        this.originalSize = originalSize;
        this.binaryMatchNormFrequency = binaryMatchNormFrequency;
        this.multiMatchNormFrequency = multiMatchNormFrequency;
    }

    /**
     * @return fraction of samples matched
     */
    public double coverage() {
        return binaryMatchNormFrequency / originalSize;
    }

    /**
     * Writes the statistics as fields of the object the generator is in
     */
    @Override
    public void writeJson(JsonGenerator gen) throws IOException {
        durationStatistics.writeJson(gen);
        gen.writeNumberField("original-size", originalSize);
        gen.writeNumberField("binary-match-norm-frequency", binaryMatchNormFrequency);
        gen.writeNumberField("multi-match-norm-frequency", multiMatchNormFrequency);
    }

    static FrequentItemSetStatistics fromJsonNode(JsonNode node) {
        return new FrequentItemSetStatistics(
                DurationStatistics.fromJson(node),
                node.get("original-size").asLong(),
                node.get("binary-match-norm-frequency").asDouble(),
                node.get("multi-match-norm-frequency").asDouble());
    }
}
