/*
 * Immutable, serializable parameter set whose values are copied from the builder and exposed
 * through getters, with Jackson property names for JSON. The time zone is stored as a string and
 * parsed by UtilsTime on every getSystemTimeZone call. equals and hashCode compare the parsed
 * TimeZone rather than the raw string, so two strings that parse to equal zones count as equal.
 */
package com.ibm.research.time_series.ml.analytics.transform.season;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.research.time_series.ml.analytics.time.UtilsTime;

import java.util.TimeZone;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Default implementation of SeasonTransformTrainerParameters
 * using Jackson annotations for JSON serialization/deserialization
 * 
 */
public final class DefaultSeasonTransformTrainerParameters implements SeasonTransformTrainerParameters {

    /**
     * Fixed so that streams written with these fields stay readable under Java serialization.
     */
    private static final long serialVersionUID = 3444726806403811005L;

    @JsonProperty("minimumSampleSize")
    private final int minimumSampleSize;

    @JsonProperty("minimumWindowWidth")
    private final long minimumWindowWidth;

    @JsonProperty("timeZone")
    private final String timeZone;

    /**
     * The JSON name differs from the field name: this value is written as seasonalTrainingWindow.
     */
    @JsonProperty("seasonalTrainingWindow")
    private final long trainingWindow;

    /**
     * Package-private, so code outside the package obtains instances through the builder's build
     * method.
     */
    DefaultSeasonTransformTrainerParameters(DefaultSeasonTransformTrainerParameters$Builder builder) {
        minimumSampleSize = builder.minimumSampleSize;
        minimumWindowWidth = builder.minimumWindowWidth;
        timeZone = builder.timeZone;
        trainingWindow = builder.trainingWindow;
    }

    @Override
    public int getMinimumSampleSize() {
        return minimumSampleSize;
    }

    @Override
    public long getMinimumWindowWidth() {
        return minimumWindowWidth;
    }

    @Override
    public TimeZone getSystemTimeZone() {
        // Parsed anew on each call rather than cached in a field.
        return UtilsTime.readTimeZoneString(timeZone);
    }

    @Override
    public long getSeasonalTrainingWindowSize() {
        return trainingWindow;
    }

    @Override
    public int hashCode() {
        // Hashes the parsed zone, not the string, to match the comparison used in equals.
        return new HashCodeBuilder().append(minimumSampleSize)
                                    .append(minimumWindowWidth)
                                    .append(getSystemTimeZone())
                                    .append(trainingWindow)
                                    .build();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so instances of any other class compare unequal even when
        // their getters agree.
        if (getClass() != obj.getClass()) {
            return false;
        }
        DefaultSeasonTransformTrainerParameters other = (DefaultSeasonTransformTrainerParameters) obj;
        return new EqualsBuilder().append(minimumSampleSize, other.minimumSampleSize)
                                  .append(minimumWindowWidth, other.minimumWindowWidth)
                                  .append(getSystemTimeZone(), other.getSystemTimeZone())
                                  .append(trainingWindow, other.trainingWindow)
                                  .build();
    }
}
