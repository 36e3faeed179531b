/*
 * Holds eighteen timing statistics of item-set matches as three groups of six: duration, lead time
 * and end time, each with min, max, sum, average, variance and sd. writeJson nests them under one
 * duration-statistics object inside whatever object the caller has open. fromJson reads that
 * object back from the parent node. The two item-set statistics classes in this package call both
 * methods to embed and restore these values alongside their own fields.
 */
package com.ibm.research.time_series.ml.itemset_mining.containers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.research.time_series.ml.sequence_mining.containers.JsonIO;

import java.io.IOException;
import java.io.Serializable;

/**
 * Time statistics of the matches of an item set: the duration of a match (first to last matched
 * item), its lead time and its end time, each as min, max, sum, average, variance and standard
 * deviation.
 */
public class DurationStatistics implements JsonIO, Serializable {

    private static final long serialVersionUID = -3592734417780926186L;

    /**
     * Counts and extremes are long, while averages and spreads are double. Values are stored as
     * given, with no check that min is at most max or that sd matches variance.
     */
    public final long min;
    public final long max;
    public final long sum;
    public final double average;
    public final double variance;
    public final double sd;

    public final long minLeadTime;
    public final long maxLeadTime;
    public final long sumLeadTime;
    public final double averageLeadTime;
    public final double varianceLeadTime;
    public final double sdLeadTime;

    public final long minEndTime;
    public final long maxEndTime;
    public final long sumEndTime;
    public final double averageEndTime;
    public final double varianceEndTime;
    public final double sdEndTime;

    /**
     * Arguments are positional, in three groups of six with identical type patterns. Swapping two
     * groups therefore compiles but mislabels the values.
     */
    public DurationStatistics(long min, long max, long sum, double average, double variance, double sd,
                              long minLeadTime, long maxLeadTime, long sumLeadTime, double averageLeadTime, double varianceLeadTime, double sdLeadTime,
                              long minEndTime, long maxEndTime, long sumEndTime, double averageEndTime, double varianceEndTime, double sdEndTime) {
        this.min = min;
        this.max = max;
        this.sum = sum;
        this.average = average;
        this.variance = variance;
        this.sd = sd;
        this.minLeadTime = minLeadTime;
        this.maxLeadTime = maxLeadTime;
        this.sumLeadTime = sumLeadTime;
        this.averageLeadTime = averageLeadTime;
        this.varianceLeadTime = varianceLeadTime;
        this.sdLeadTime = sdLeadTime;
        this.minEndTime = minEndTime;
        this.maxEndTime = maxEndTime;
        this.sumEndTime = sumEndTime;
        this.averageEndTime = averageEndTime;
        this.varianceEndTime = varianceEndTime;
        this.sdEndTime = sdEndTime;
    }

    /**
     * Writes the field "duration-statistics", an object holding every statistic, into the object
     * the generator is in
     */
    @Override
    public void writeJson(JsonGenerator gen) throws IOException {
        // Opens a named nested object, so the caller must already be inside an object; inside an
        // array, writing a field name makes the generator throw.
        gen.writeObjectFieldStart("duration-statistics");
        gen.writeNumberField("min", min);
        gen.writeNumberField("max", max);
        gen.writeNumberField("sum", sum);
        gen.writeNumberField("average", average);
        gen.writeNumberField("variance", variance);
        gen.writeNumberField("sd", sd);
        gen.writeNumberField("min-lead-time", minLeadTime);
        gen.writeNumberField("max-lead-time", maxLeadTime);
        gen.writeNumberField("sum-lead-time", sumLeadTime);
        gen.writeNumberField("average-lead-time", averageLeadTime);
        gen.writeNumberField("variance-lead-time", varianceLeadTime);
        gen.writeNumberField("sd-lead-time", sdLeadTime);
        gen.writeNumberField("min-end-time", minEndTime);
        gen.writeNumberField("max-end-time", maxEndTime);
        gen.writeNumberField("sum-end-time", sumEndTime);
        gen.writeNumberField("average-end-time", averageEndTime);
        gen.writeNumberField("variance-end-time", varianceEndTime);
        gen.writeNumberField("sd-end-time", sdEndTime);
        // Closes only the nested object, leaving the caller's object open for its own further
        // fields.
        gen.writeEndObject();
    }

    /**
     * Read the "duration-statistics" field of a node written by {@link #writeJson}
     */
    public static DurationStatistics fromJson(JsonNode node) {
        // node is the parent object, not the nested one. A missing duration-statistics key makes d
        // null, and the next get then throws a NullPointerException.
        JsonNode d = node.get("duration-statistics");
        // Keys and argument order mirror writeJson. A key renamed in only one of the two methods
        // makes get return null here and breaks the round trip.
        return new DurationStatistics(
                d.get("min").asLong(), d.get("max").asLong(), d.get("sum").asLong(),
                d.get("average").asDouble(), d.get("variance").asDouble(), d.get("sd").asDouble(),
                d.get("min-lead-time").asLong(), d.get("max-lead-time").asLong(), d.get("sum-lead-time").asLong(),
                d.get("average-lead-time").asDouble(), d.get("variance-lead-time").asDouble(), d.get("sd-lead-time").asDouble(),
                d.get("min-end-time").asLong(), d.get("max-end-time").asLong(), d.get("sum-end-time").asLong(),
                d.get("average-end-time").asDouble(), d.get("variance-end-time").asDouble(), d.get("sd-end-time").asDouble());
    }
}
