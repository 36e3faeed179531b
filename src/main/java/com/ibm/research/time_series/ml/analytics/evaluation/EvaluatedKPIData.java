package com.ibm.research.time_series.ml.analytics.evaluation;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ModelNameProvider;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Data transfer object to hold the results of the evaluation of a KPI observation.
 *
 * @param <I> Type of the keys for the KPI Ids
 */
public final class EvaluatedKPIData<I> implements ModelNameProvider {

    /**
     * Model key for the observation.
     */
    private final I id;

    /**
     * Unprocessed data for a specific metric.
     */
    private final Observation<Double> observation;

    /**
     * Unique ID for the algorithm that analyzed the data and raised the anomaly.
     */
    private final String modelName;

    /**
     * Flag to determine if the sample is an anomaly or not.
     */
    private final boolean anomalous;

    /**
     * Number that indicates how unusual or out of the ordinary the {@code value} is, compared to the expected value.
     */
    private final double anomalyScore;

    /**
     * Flag to determine if there is any related KPI contributing information.
     */
    private final boolean relatedKpiInformationPresent;

    /**
     * The Kpi information from KPIs related to this KPI. The value of the Map
     * indicates how strongly related the KPI in the specific key is.
     */
    private final Map<I, Double> relatedKpiInformation;

    /**
     * Flag to determine if there is any extra information about the processed value.
     */
    private final boolean processedValueInformationPresent;

    /**
     * Value of the metric after it has being processed by the algorithms involved.
     */
    private final double processedValue;

    /**
     * Processed minimum value, as calculated by the algorithms, for relevant algorithms,
     * that need to provide this information.
     */
    private final double minProcessedValue;

    /**
     * Processed maximum value, as calculated by the algorithms,
     * that need to provide this information.
     */
    private final double maxProcessedValue;

    /**
     * Flag to determine if there is any information about the baseline of this metric.
     */
    private final boolean baselineInformationPresent;

    /**
     * Expected value. It MAY be {@code NaN}, if it is not provided.
     */
    private final double expectedValue;

    /**
     * Lower bound of the location parameter. It MAY be {@code NaN}, if it is not provided.
     */
    private final double minimumExpectedValue;

    /**
     * Upper bound of the location parameter. It MAY be {@code NaN}, if it is not provided.
     */
    private final double maximumExpectedValue;

    /**
     * Information about whether pegging occurred or not.
     */
    private final boolean pegged;

    /**
     * Constructs an instance of this DTO from a given Builder.
     *
     * @param builder {@link EvaluatedKPIData$EvaluatedKPIDataBuilder}
     */
    private EvaluatedKPIData(final EvaluatedKPIData$EvaluatedKPIDataBuilder<I> builder) {
        // Copies the builder's state as it is now. The builder constructor has already rejected
        // null id, observation and modelName.
        this.id = builder.id;
        this.observation = builder.observation;
        this.modelName = builder.modelName;
        this.anomalous = builder.anomalous;
        this.anomalyScore = builder.anomalyScore;

        this.relatedKpiInformationPresent = builder.relatedKpiInformationPresent;
        // This is a read-only copy of the builder's map. Callers cannot modify it
        // through this object.
        this.relatedKpiInformation = Collections.unmodifiableMap(new LinkedHashMap<>(builder.relatedKpiInformation));

        this.processedValueInformationPresent = builder.processedValueInformationPresent;
        this.processedValue = builder.processedValue;
        this.minProcessedValue = builder.minProcessedValue;
        this.maxProcessedValue = builder.maxProcessedValue;

        this.baselineInformationPresent = builder.baselineInformationPresent;
        this.expectedValue = builder.expectedValue;
        this.minimumExpectedValue = builder.minimumExpectedValue;
        this.maximumExpectedValue = builder.maximumExpectedValue;

        this.pegged = builder.pegged;
    }

    /**
     * Package-level entry point used by the builder.
     */
    EvaluatedKPIData(final EvaluatedKPIData$EvaluatedKPIDataBuilder<I> builder, final byte unused) {
        // The byte argument only separates this package-visible entry point from the private
        // constructor, and its value is ignored.
        this(builder);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getModelName() {
        return modelName;
    }

    /**
     * Id from the KPI.
     *
     * @return Id of the raw data.
     */
    public final I getId() {
        return this.id;
    }

    /**
     * Timestamp from the evaluated KPI.
     *
     * @return Timestamp of the raw data.
     */
    public final long getTimestamp() {
        return this.observation.getTimeTick();
    }

    /**
     * Raw observation value.
     *
     * @return Raw value, as read.
     */
    public final double getRawValue() {
        // Unboxes the observation's Double, so a null value throws NullPointerException.
        return this.observation.getValue();
    }

    /**
     * Determine if the processed data is an anomaly or not.
     *
     * @return {@code true} if the metric is an anomaly, {@code false} otherwise.
     */
    public final boolean isAnomalous() {
        return this.anomalous;
    }

    /**
     * Provide the score that was computed by the underlying model.
     *
     * @return Anomaly score of the sample.
     */
    public final double getAnomalyScore() {
        return this.anomalyScore;
    }

    /**
     * Flag to determine if there is any information about the related KPI data.
     *
     * @return {@code true}, iff there is information.
     */
    public final boolean hasRelatedKpiInformation() {
        // The present flags are set by the builder setters alone. They do not depend on the
        // values, so a setter given NaN values still marks the information as present.
        return this.relatedKpiInformationPresent;
    }

    /**
     * The Kpi information from KPIs related to this KPI.
     *
     * @return The Kpi information.
     */
    public final Map<I, Double> getRelatedKpiInformation() {
        return this.relatedKpiInformation;
    }

    /**
     * Flag to determine if there is any information about the processed value
     * of this metric.
     *
     * @return {@code true}, iff there is information.
     */
    public final boolean hasProcessedValueInformation() {
        return this.processedValueInformationPresent;
    }

    /**
     * Provide the value that was computed by the underlying model.
     *
     * @return Processed value.
     */
    public final double getProcessedValue() {
        return this.processedValue;
    }

    /**
     * Minimum processed value, as calculated by the algorithms,
     * for algorithms that need to provide this information.
     *
     * @return {@code NaN} if it is is not provided.
     */
    public final double getMinProcessedValue() {
        return this.minProcessedValue;
    }

    /**
     * Maximum processed value, as calculated by the algorithms,
     * for algorithms that need to provide this information.
     *
     * @return {@code NaN} if it is is not provided.
     */
    public final double getMaxProcessedValue() {
        return this.maxProcessedValue;
    }

    /**
     * Flag to determine if there is any information about the baseline of this metric.
     *
     * @return {@code true}, iff there is information.
     */
    public final boolean hasBaselineInformation() {
        return baselineInformationPresent;
    }

    /**
     * Expected value.
     *
     * @return {@code NaN}, if no baseline information was provided.
     */
    public final double getExpectedValue() {
        return this.expectedValue;
    }

    /**
     * Lower bound of the location parameter.
     *
     * @return {@code NaN}, if no baseline information was provided.
     */
    public final double getMinimumExpectedValue() {
        return this.minimumExpectedValue;
    }

    /**
     * Upper bound of the location parameter.
     *
     * @return {@code NaN}, if no baseline information was provided.
     */
    public final double getMaximumExpectedValue() {
        return this.maximumExpectedValue;
    }

    /**
     * Information about whether pegging occurred or not.
     *
     * @return {@code true}, if pegging occurred,
     *         {@code false} if pegging did not occur,
     *             or no baseline information was provided.
     */
    public final boolean isPegged() {
        // Set independently of the baseline flag, because setPegged does not require
        // setBaselineInformation.
        return pegged;
    }

    @Override
    public final String toString() {
        String toString = "";
        try {
            // Jackson serializes through the public getX and isX accessors. If serialization
            // fails, the error is logged and an empty string is returned.
            toString = objectMapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            logger.error("Error converting EvaluatedKPIData to string");
        }

        return toString;
    }

    @Override
    public final int hashCode() {
        // id is left out, matching equals. Two results for different KPIs with otherwise identical
        // fields hash the same and compare equal.
        return new HashCodeBuilder()
                .append(modelName)
                .append(observation)
                .append(anomalous)
                .append(anomalyScore)
                .append(relatedKpiInformationPresent)
                .append(relatedKpiInformation)
                .append(processedValueInformationPresent)
                .append(processedValue)
                .append(minProcessedValue)
                .append(maxProcessedValue)
                .append(baselineInformationPresent)
                .append(expectedValue)
                .append(minimumExpectedValue)
                .append(maximumExpectedValue)
                .append(pegged)
                .build();
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EvaluatedKPIData)) {
            return false;
        }
        EvaluatedKPIData<?> other = (EvaluatedKPIData<?>) obj;

        // EqualsBuilder compares doubles by bit pattern. A NaN field therefore matches NaN, which
        // keeps equals consistent with hashCode for absent values.
        return new EqualsBuilder()
                .append(modelName, other.modelName)
                .append(observation, other.observation)
                .append(anomalous, other.anomalous)
                .append(anomalyScore, other.anomalyScore)
                .append(relatedKpiInformationPresent, other.relatedKpiInformationPresent)
                .append(relatedKpiInformation, other.relatedKpiInformation)
                .append(processedValueInformationPresent, other.processedValueInformationPresent)
                .append(processedValue, other.processedValue)
                .append(minProcessedValue, other.minProcessedValue)
                .append(maxProcessedValue, other.maxProcessedValue)
                .append(baselineInformationPresent, other.baselineInformationPresent)
                .append(expectedValue, other.expectedValue)
                .append(minimumExpectedValue, other.minimumExpectedValue)
                .append(maximumExpectedValue, other.maximumExpectedValue)
                .append(pegged, other.pegged)
                .build();
    }

    /**
     * Json Mapper for serialize this DTO.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Logger.
     */
    private static final Logger logger = LogManager.getLogger(EvaluatedKPIData.class);

}
