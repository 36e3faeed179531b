/*
 * Immutable bisection search settings, together with the builder that produces them. The builder
 * starts from the iteration cap and tolerance defaults in BisectionSearchConstants and checks each
 * value as it is set. It requires both limits before build, which turns them into a closed Guava
 * range. Equality and hashing use the range, cap and tolerance together, so separately built
 * instances with the same values are equal.
 */
package com.ibm.research.time_series.ml.analytics.model.fit.selection.search_space.bisection;

import com.google.common.collect.Range;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class DefaultBisectionSearchParameters implements BisectionSearchParameters {
    /**
     * the {@code serialVersionUID}.
     */
    private static final long serialVersionUID = 4845171011713955244L;

    public static final class Builder implements BisectionSearchParametersBuilder<BisectionSearchParameters> {
        /**
         * The limits stay as boxed nulls until they are set, so build can tell whether a limit was
         * ever given.
         */
        Double lowerLimit = null;
        Double upperLimit = null;
        int maxIterations = BisectionSearchConstants.MAXIMUM_ITERATIONS.getValue(Integer.class);
        double tolerance = BisectionSearchConstants.TOLERANCE.getValue(Double.class);

        public Builder() {
            // nothing to do
        }

        @Override
        public final BisectionSearchParameters build() {
            if (lowerLimit == null || upperLimit == null) {
                throw new IllegalStateException("The range must be defined");
            }

            // Guava's Range.closed rejects a lower limit above the upper one with
            // IllegalArgumentException, so limits given in the wrong order fail here rather than
            // when they are set.
            return new DefaultBisectionSearchParameters(this);
        }

        @Override
        public final Builder setLowerSearchLimit(double lower) {
            this.lowerLimit = lower;
            return this;
        }

        @Override
        public final Builder setUpperSearchLimit(double upper) {
            this.upperLimit = upper;
            return this;
        }

        @Override
        public final Builder setMaximumIterations(int maximumIterations) {
            // This matches the search's own minimum of two, which covers the two limit
            // evaluations.
            if (maximumIterations < BisectionMethodSearch.MINIMUM_ITERATIONS) {
                throw new IllegalArgumentException(String.format("The maximum number of iterations must be at least %d, but got %d",
                        BisectionMethodSearch.MINIMUM_ITERATIONS, maximumIterations));
            }
            this.maxIterations = maximumIterations;
            return this;
        }

        @Override
        public final Builder setTolerance(double tolerance) {
            // Zero and negative tolerances are rejected.
            if (Double.compare(tolerance, 0) <= 0) {
                throw new IllegalArgumentException(String.format("The tolerance must be positive, but got %f", tolerance));
            }
            this.tolerance = tolerance;
            return this;
        }

        @Override
        public final Builder setParameters(BisectionSearchParameters parameters) {
            // Copies the values through the setters, so the source's cap and tolerance are checked
            // again.
            this.setLowerSearchLimit(parameters.getParameterRange().lowerEndpoint());
            this.setUpperSearchLimit(parameters.getParameterRange().upperEndpoint());
            this.setMaximumIterations(parameters.getMaximumIterations());
            this.setTolerance(parameters.getTolerance());
            return this;
        }
    }

    private final Range<Double> range;
    private final int maximumIterations;
    private final double tolerance;

    private DefaultBisectionSearchParameters(Builder builder) {
        // Example: limits 0.5 and 3 give the closed range [0.5..3], whose endpoints the search
        // uses as its first two trial points.
        this.range = Range.closed(builder.lowerLimit, builder.upperLimit);
        this.maximumIterations = builder.maxIterations;
        this.tolerance = builder.tolerance;
    }

    @Override
    public final Range<Double> getParameterRange() {
        return range;
    }

    @Override
    public final int getMaximumIterations() {
        return maximumIterations;
    }

    @Override
    public final double getTolerance() {
        return tolerance;
    }

    @Override
    public final String toString() {
        return "BisectionSearchParameters [range=" + range + ", maximumIterations=" + maximumIterations + ", tolerance="
                + tolerance + "]";
    }

    @Override
    public final int hashCode() {
        // Uses the same three fields as equals, which keeps the two consistent.
        return new HashCodeBuilder().append(range).append(maximumIterations).append(tolerance).build();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DefaultBisectionSearchParameters other = (DefaultBisectionSearchParameters) obj;

        return new EqualsBuilder().append(range, other.range).append(maximumIterations, other.maximumIterations)
                .append(tolerance, other.tolerance).build();
    }
}
