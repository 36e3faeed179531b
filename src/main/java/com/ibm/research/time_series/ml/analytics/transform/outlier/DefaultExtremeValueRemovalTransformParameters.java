/*
 * Holds one immutable threshold for extreme value removal, which can only be created through the
 * nested Builder. The Builder starts the threshold at 1.0e12 and can overwrite it either directly
 * or by copying it from another parameters object. Equality, hashing and the text form all derive
 * from that single double, and Jackson serializes it under the key "extremeValueThreshold".
 */
package com.ibm.research.time_series.ml.analytics.transform.outlier;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The default implementation of the extreme value removal transform parameters.
 */
public final class DefaultExtremeValueRemovalTransformParameters
        implements ExtremeValueRemovalTransformParameters {

    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = -4747915291751536749L;

    /**
     * The extreme value threshold.
     */
    @JsonProperty(value = "extremeValueThreshold")
    private final double extremeValueThreshold;

    /**
     * A constructor.
     *
     * @param builder the builder
     */
    private DefaultExtremeValueRemovalTransformParameters(Builder builder) {
        // The constructor is private, so the Builder is the only way in; the double is copied
        // here, so later changes to the builder do not affect instances already built.
        this.extremeValueThreshold = builder.extremeValueThreshold;
    }

    @Override
    public final double getExtremeValueThreshold() {
        return extremeValueThreshold;
    }

    @Override
    public final int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();

        // HashCodeBuilder and EqualsBuilder both work on the bit pattern of a double, so hashCode
        // stays consistent with equals, including for NaN.
        hashCodeBuilder.append(this.extremeValueThreshold);

        return hashCodeBuilder.build();
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object == null) {
            return false;
        } else if (getClass() != object.getClass()) {
            return false;
        }

        DefaultExtremeValueRemovalTransformParameters other = (DefaultExtremeValueRemovalTransformParameters) object;

        EqualsBuilder equalsBuilder = new EqualsBuilder();

        equalsBuilder.append(this.extremeValueThreshold, other.extremeValueThreshold);

        return equalsBuilder.build();
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();

        // %f prints six decimals, so the default threshold appears as 1000000000000.000000.
        String template =
                "ExtremeValueRemovalTransformParameters [extremeValueThreshold=%f]";

        builder.append(String.format(template, this.extremeValueThreshold));

        return builder.toString();
    }

    /**
     * The builder for the extreme value removal transform parameters.
     */
    public static final class Builder
            implements ExtremeValueRemovalTransformParametersBuilder<ExtremeValueRemovalTransformParameters> {

        /**
         * The extreme value threshold, with its default value.
         */
        double extremeValueThreshold = 1.0e12;

        @Override
        public final Builder setExtremeValueThreshold(double extremeValueThreshold) {
            // No validation is done, so any double is accepted, including NaN or a negative value;
            // returning this allows chained calls.
            this.extremeValueThreshold = extremeValueThreshold;
            return this;
        }

        @Override
        public final DefaultExtremeValueRemovalTransformParameters build() {
            // Each call builds a new instance from the builder's current value, so one builder can
            // produce several parameter objects.
            return new DefaultExtremeValueRemovalTransformParameters(this);
        }

        @Override
        public final Builder setParameters(
                ExtremeValueRemovalTransformParameters extremeValueRemovalTransformParameters) {
            // Only the threshold is copied from the given parameters, and a null argument throws a
            // NullPointerException at this call.
            setExtremeValueThreshold(extremeValueRemovalTransformParameters.getExtremeValueThreshold());
            return this;
        }

    }

}
