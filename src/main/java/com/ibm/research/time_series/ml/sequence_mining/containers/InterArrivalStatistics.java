/*
 * Holds summary figures of the gaps between two consecutive item sets of a sub-sequence and
 * converts them to and from JSON. Each instance writes itself as one object; the two static list
 * helpers let the frequent and discriminatory statistics store a list of them under
 * "inter-arrival-statistics", with a null list meaning the field is absent.
 */
package com.ibm.research.time_series.ml.sequence_mining.containers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Statistics of the time between two consecutive item sets of a sub-sequence, over all of its
 * matches.
 */
public class InterArrivalStatistics implements JsonIO, Serializable {

    private static final long serialVersionUID = -6280871375519412742L;

    /**
     * min, max and sum are stored as longs and the remaining three as doubles; writeJson and
     * fromJson keep this split, reading the first three with asLong and the rest with asDouble.
     */
    public final long min;
    public final long max;
    public final long sum;
    public final double average;
    public final double variance;
    public final double sd;

    public InterArrivalStatistics(long min, long max, long sum, double average, double variance, double sd) {
        this.min = min;
        this.max = max;
        this.sum = sum;
        this.average = average;
        this.variance = variance;
        this.sd = sd;
    }

    @Override
    public String toString() {
        return "inter-arrival-statistics(min=" + min + ", max=" + max + ", sum=" + sum + ", avg=" + average +
                ", variance=" + variance + ", sd=" + sd + ")";
    }

    /**
     * Writes one JSON object holding the statistics
     */
    @Override
    public void writeJson(JsonGenerator gen) throws IOException {
        gen.writeStartObject();
        gen.writeNumberField("min", min);
        gen.writeNumberField("max", max);
        gen.writeNumberField("sum", sum);
        gen.writeNumberField("average", average);
        gen.writeNumberField("variance", variance);
        gen.writeNumberField("sd", sd);
        gen.writeEndObject();
    }

    public static InterArrivalStatistics fromJson(JsonNode node) {
        return new InterArrivalStatistics(
                node.get("min").asLong(),
                node.get("max").asLong(),
                node.get("sum").asLong(),
                node.get("average").asDouble(),
                node.get("variance").asDouble(),
                node.get("sd").asDouble());
    }

    /**
     * Writes the field "inter-arrival-statistics" (an array) into the object the generator is in;
     * nothing when statistics is null
     */
    static void writeJsonList(JsonGenerator gen, List<InterArrivalStatistics> statistics) throws IOException {
        // A null list writes no field, while an empty list writes an empty array; listFromJson
        // then returns null and an empty list respectively, so the two cases stay distinct across
        // a round trip.
        if (statistics != null) {
            gen.writeArrayFieldStart("inter-arrival-statistics");
            for (InterArrivalStatistics stats : statistics) {
                stats.writeJson(gen);
            }
            gen.writeEndArray();
        }
    }

    /**
     * Reads the field written by {@link #writeJsonList}; null when the node has none
     */
    static List<InterArrivalStatistics> listFromJson(JsonNode node) {
        List<InterArrivalStatistics> statistics = null;
        if (node.has("inter-arrival-statistics")) {
            statistics = new ArrayList<>();
            // Each element is the object one writeJson call produced, so the list keeps the order
            // it was written in.
            for (JsonNode jstats : node.get("inter-arrival-statistics")) {
                statistics.add(fromJson(jstats));
            }
        }
        return statistics;
    }
}
