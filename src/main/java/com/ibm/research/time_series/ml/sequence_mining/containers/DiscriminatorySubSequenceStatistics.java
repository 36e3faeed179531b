package com.ibm.research.time_series.ml.sequence_mining.containers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Statistics of a sub-sequence mined from two labelled sets of sequences: left (with the outcome)
 * and right (without it). Ordered by lift, then by left coverage.
 */
public class DiscriminatorySubSequenceStatistics implements JsonIO, Serializable, Comparable<DiscriminatorySubSequenceStatistics> {

    private static final long serialVersionUID = 2284127787398209158L;

    /**
     * one entry per gap between consecutive item sets, or null when not computed
     */
    public final List<InterArrivalStatistics> interArrivalStatistics;
    /**
     * number of sequences in the left set
     */
    public final long originalSizeLeft;
    /**
     * number of sequences in the right set
     */
    public final long originalSizeRight;
    /**
     * number of left sequences with at least one match
     */
    public final double binaryMatchNormalizedFrequencyLeft;
    /**
     * number of right sequences with at least one match
     */
    public final double binaryMatchNormalizedFrequencyRight;
    /**
     * lift of each prefix of the sub-sequence, or null when not computed
     */
    public final List<Double> lifts;

    public DiscriminatorySubSequenceStatistics(List<InterArrivalStatistics> interArrivalStatistics,
                                               long originalSizeLeft,
                                               long originalSizeRight,
                                               double binaryMatchNormalizedFrequencyLeft,
                                               double binaryMatchNormalizedFrequencyRight,
                                               List<Double> lifts) {
        this.interArrivalStatistics = interArrivalStatistics;
        this.originalSizeLeft = originalSizeLeft;
        this.originalSizeRight = originalSizeRight;
        this.binaryMatchNormalizedFrequencyLeft = binaryMatchNormalizedFrequencyLeft;
        this.binaryMatchNormalizedFrequencyRight = binaryMatchNormalizedFrequencyRight;
        this.lifts = lifts;
    }

    /**
     * @return fraction of left sequences matched
     */
    public double coverageLeft() {
        return binaryMatchNormalizedFrequencyLeft / originalSizeLeft;
    }

    /**
     * @return fraction of right sequences matched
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

    @Override
    public int compareTo(DiscriminatorySubSequenceStatistics o) {
        int c = Double.compare(lift(), o.lift());
        return c != 0 ? c : Double.compare(coverageLeft(), o.coverageLeft());
    }

    /**
     * Writes the statistics as fields of the object the generator is in
     */
    @Override
    public void writeJson(JsonGenerator gen) throws IOException {
        InterArrivalStatistics.writeJsonList(gen, interArrivalStatistics);
        gen.writeNumberField("original-size-left", originalSizeLeft);
        gen.writeNumberField("original-size-right", originalSizeRight);
        gen.writeNumberField("binary-match-norm-frequency-left", binaryMatchNormalizedFrequencyLeft);
        gen.writeNumberField("binary-match-norm-frequency-right", binaryMatchNormalizedFrequencyRight);
        if (lifts != null) {
            gen.writeArrayFieldStart("lifts");
            for (Double lift : lifts) {
                gen.writeNumber(lift);
            }
            gen.writeEndArray();
        }
    }

    public static DiscriminatorySubSequenceStatistics fromJson(JsonNode node) {
        List<InterArrivalStatistics> interArrivalStatistics = InterArrivalStatistics.listFromJson(node);
        List<Double> lifts = null;
        if (node.has("lifts")) {
            lifts = new ArrayList<>();
            for (JsonNode jlift : node.get("lifts")) {
                lifts.add(jlift.asDouble());
            }
        }
        return new DiscriminatorySubSequenceStatistics(
                interArrivalStatistics,
                node.get("original-size-left").asLong(),
                node.get("original-size-right").asLong(),
                node.get("binary-match-norm-frequency-left").asDouble(),
                node.get("binary-match-norm-frequency-right").asDouble(),
                lifts);
    }
}
