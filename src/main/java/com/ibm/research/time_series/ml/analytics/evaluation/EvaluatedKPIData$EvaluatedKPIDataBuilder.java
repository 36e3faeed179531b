package com.ibm.research.time_series.ml.analytics.evaluation;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.util.Builder;

import java.util.LinkedHashMap;

/**
 * Builder for {@link EvaluatedKPIData}.
 *
 * @param <I> Type of the keys for the KPI Ids
 */
public final class EvaluatedKPIData$EvaluatedKPIDataBuilder<I> implements Builder<EvaluatedKPIData<I>> {

    //
    // Mandatory values
    //----------------

    // @see fields with the same name in "EvaluatedKPIData"
    final I id;

    final Observation<Double> observation;

    final String modelName;

    final boolean anomalous;

    final double anomalyScore;

    //
    // Optional values
    //----------------

    // @see fields with the same name in "EvaluatedKPIData"
    boolean relatedKpiInformationPresent = false;
    /**
     * Final and initially empty. Each setRelatedKpiInformation call merges into it, so entries
     * accumulate in insertion order and later values win for duplicate keys.
     */
    final LinkedHashMap<I, Double> relatedKpiInformation = new LinkedHashMap<>();

    boolean processedValueInformationPresent = false;
    double processedValue = Double.NaN;
    double minProcessedValue = Double.NaN;
    double maxProcessedValue = Double.NaN;

    boolean baselineInformationPresent = false;
    double expectedValue = Double.NaN;
    double minimumExpectedValue = Double.NaN;
    double maximumExpectedValue = Double.NaN;

    boolean pegged = false;


    /**
     * Construct the base of the DTO; mandatory fields.
     *
     * @see fields with the same name in {@link EvaluatedKPIData}
     */
    public EvaluatedKPIData$EvaluatedKPIDataBuilder(
            final I id,
            final Observation<Double> observation,
            final String modelName,
            final boolean anomalous,
            final double anomalyScore) {

        // Mandatory references are rejected at construction, so build() never produces nulls in
        // these fields.
        if (id == null) {
            throw new NullPointerException("The raw data cannot be null");
        }
        if (observation == null) {
            throw new NullPointerException("The raw data cannot be null");
        }
        if (modelName == null) {
            throw new NullPointerException("Algorithm name cannot be null");
        }

        this.id = id;
        this.observation = observation;

        this.modelName = modelName;
        this.anomalous = anomalous;
        this.anomalyScore = anomalyScore;
    }

    /**
     * Set Related KPI Information.
     *
     * @see fields with the same name in {@link EvaluatedKPIData}
     */
    public final EvaluatedKPIData$EvaluatedKPIDataBuilder<I> setRelatedKpiInformation(
            final LinkedHashMap<I, Double> relatedKpiInformation) {

        this.relatedKpiInformationPresent = true;
        // A null map throws NullPointerException here, and only after the present flag has already
        // been set.
        this.relatedKpiInformation.putAll(relatedKpiInformation);
        return this;
    }

    /**
     * Set Processed Value Information.
     *
     * @see fields with the same name in {@link EvaluatedKPIData}
     */
    public final EvaluatedKPIData$EvaluatedKPIDataBuilder<I> setProcessedValueInformation(
            final Double processedValue, final Double minProcessedValue, final Double maxProcessedValue) {

        this.processedValueInformationPresent = true;
        // Arguments are unboxed, so a null throws NullPointerException. Pass Double.NaN to mean
        // "not provided".
        this.processedValue = processedValue;
        this.minProcessedValue = minProcessedValue;
        this.maxProcessedValue = maxProcessedValue;

        return this;
    }

    /**
     * Set Expected Value Information.
     *
     * @see fields with the same name in {@link EvaluatedKPIData}
     */
    public final EvaluatedKPIData$EvaluatedKPIDataBuilder<I> setBaselineInformation(
            final double expectedValue,
            final double minimumExpectedValue,
            final double maximumExpectedValue) {

        // Numeric comparison: a NaN value or bound is not checked, and -0.0 equals 0.0. Example:
        // expected NaN with bounds [0, 10] is accepted, and expected 5 with min NaN is accepted.
        // A NaN max accepts any expected value at or above min.
        if (expectedValue < minimumExpectedValue
                || expectedValue > maximumExpectedValue) {

            throw new IllegalArgumentException( String.format(
                    "Expected %f to be in the range [%f, %f]",
                    expectedValue, minimumExpectedValue, maximumExpectedValue));
        }

        this.baselineInformationPresent = true;
        this.expectedValue = expectedValue;
        this.minimumExpectedValue = minimumExpectedValue;
        this.maximumExpectedValue = maximumExpectedValue;

        return this;
    }

    /**
     * Set Pegged (Information about whether pegging occurred or not).
     *
     * @see fields with the same name in {@link EvaluatedKPIData}
     */
    public final EvaluatedKPIData$EvaluatedKPIDataBuilder<I> setPegged(
            final boolean isPegged) {

        // Independent of any baseline information.
        this.pegged = isPegged;

        return this;
    }

    /**
     * Build the DTO and all its fields.
     * @return a new instance of {@link EvaluatedKPIData}
     */
    @Override
    public final EvaluatedKPIData<I> build() {
        // Each call creates a new instance with its own copy of this builder's relatedKpiInformation
        // map.
        return new EvaluatedKPIData<I>(this, (byte) 0);
    }

}
