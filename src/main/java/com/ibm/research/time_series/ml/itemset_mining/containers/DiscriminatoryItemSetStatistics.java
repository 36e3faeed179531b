package com.ibm.research.time_series.ml.itemset_mining.containers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.research.time_series.ml.sequence_mining.containers.JsonIO;

import java.io.IOException;
import java.io.Serializable;

/**
 * Statistics of an item set mined from two labelled sets of samples: left (with the outcome) and
 * right (without it).
 */
public class DiscriminatoryItemSetStatistics implements JsonIO, Serializable {

    private static final long serialVersionUID = -8412468957286301658L;

    public final DurationStatistics durationStatistics;
    /**
     * number of samples in the left set
     */
    public final long originalSizeLeft;
    /**
     * number of samples in the right set
     */
    public final long originalSizeRight;
    /**
     * number of left samples with at least one match
     */
    public final double binaryMatchNormalizedFrequencyLeft;
    /**
     * number of right samples with at least one match
     */
    public final double binaryMatchNormalizedFrequencyRight;

    public DiscriminatoryItemSetStatistics(DurationStatistics durationStatistics,
                                           long originalSizeLeft,
                                           long originalSizeRight,
                                           double binaryMatchNormalizedFrequencyLeft,
                                           double binaryMatchNormalizedFrequencyRight) {
        this.durationStatistics = durationStatistics;
        this.originalSizeLeft = originalSizeLeft;
        this.originalSizeRight = originalSizeRight;
        this.binaryMatchNormalizedFrequencyLeft = binaryMatchNormalizedFrequencyLeft;
        this.binaryMatchNormalizedFrequencyRight = binaryMatchNormalizedFrequencyRight;
    }

    /**
     * @return fraction of left samples matched
     */
    public double coverageLeft() {
        return binaryMatchNormalizedFrequencyLeft / originalSizeLeft;
    }

    /**
     * @return fraction of right samples matched
     */
    public double coverageRight() {
        return binaryMatchNormalizedFrequencyRight / originalSizeRight;
    }

    /**
     * @return left coverage over right coverage
     */
    public double lift() {
        return coverageLeft() / coverageRight();
    }

    /**
     * Writes the statistics as fields of the object the generator is in
     */
    @Override
    public void writeJson(JsonGenerator gen) throws IOException {
        durationStatistics.writeJson(gen);
        gen.writeNumberField("original-size-left", originalSizeLeft);
        gen.writeNumberField("original-size-right", originalSizeRight);
        gen.writeNumberField("binary-match-norm-frequency-left", binaryMatchNormalizedFrequencyLeft);
        gen.writeNumberField("binary-match-norm-frequency-right", binaryMatchNormalizedFrequencyRight);
    }

    static DiscriminatoryItemSetStatistics readJson(JsonNode node) {
        return new DiscriminatoryItemSetStatistics(
                DurationStatistics.fromJson(node),
                node.get("original-size-left").asLong(),
                node.get("original-size-right").asLong(),
                node.get("binary-match-norm-frequency-left").asDouble(),
                node.get("binary-match-norm-frequency-right").asDouble());
    }
}
