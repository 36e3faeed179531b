/*
 * Searches for a root of the caller's metric by bisection over a parameter interval. next returns
 * the lower limit, then the upper limit, and after that the midpoint of the current bracket.
 * update records each metric and moves whichever bracket end shares the new metric's sign, so the
 * two ends keep opposite signs. The search ends when the ends lie within tolerance or the
 * iteration cap is reached; next and update must alternate.
 */
package com.ibm.research.time_series.ml.analytics.model.fit.selection.search_space.bisection;

import com.google.common.collect.Range;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.model.fit.selection.search_space.ConvergentSearchMethod;

public final class BisectionMethodSearch implements ConvergentSearchMethod<Double, Double> {
    /**
     * The first two calls to next are spent on the limits, so no convergence test runs before both
     * have been measured.
     */
    public static final int MINIMUM_ITERATIONS = 2;

    private final double lowerLimit;
    private final double upperLimit;
    private final int maxIterations;
    private final double tolerance;

    private double lowerBracket;
    private double upperBracket;
    private Double lowerValue = null;
    private Double upperValue = null;

    /**
     * Counts calls to next; update uses it to tell the two limit evaluations apart from the
     * midpoint ones.
     */
    private int iterations = 0;

    public BisectionMethodSearch(BisectionSearchParameters parameters) {
        this(parameters.getParameterRange(), parameters.getMaximumIterations(), parameters.getTolerance());
    }

    private BisectionMethodSearch(Range<Double> limits, int maxIterations, double tolerance) {
        this(limits.lowerEndpoint(), limits.upperEndpoint(), maxIterations, tolerance);
    }

    private BisectionMethodSearch(double lowerLimit, double upperLimit, int maxIterations, double tolerance) {
        if (maxIterations < MINIMUM_ITERATIONS) {
            throw new IllegalArgumentException(String.format("The maximum number of iterations must be at least %d, but got %d",
                    MINIMUM_ITERATIONS, maxIterations));
        }

        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;
        this.maxIterations = maxIterations;
        this.tolerance = tolerance;
    }

    @Override
    public final void update(Double parameter, Double value) {
        if (iterations == 1) {
            lowerBracket = parameter;
            lowerValue = value;
        } else if (iterations == 2) {
            upperBracket = parameter;
            upperValue = value;
        } else {
            // An update made before any call to next reaches this branch with no stored values and
            // fails here.
            if (lowerValue == null || upperValue == null) {
                throw new IllegalStateException("update() has not been called in sync with next()");
            }

            // Maintain a bracket around the root by updating the point whose value has the same sign as the latest value
            if (Math.signum(lowerValue) == Math.signum(value)) {
                lowerBracket = parameter;
                lowerValue = value;
            } else {
                upperBracket = parameter;
                upperValue = value;
            }
        }

        if (lowerValue != null && upperValue != null) {
            // If both limits' metrics have the same sign, no root is bracketed, and the search
            // throws once both limits have been measured.
            if (Math.signum(lowerValue) == Math.signum(upperValue)) {
                throw new IllegalStateException(
                        String.format("The root is not bracketed by (%f, %f)", lowerBracket, upperBracket));
            }
        }
    }

    @Override
    public final boolean isConverged() {
        if (iterations < MINIMUM_ITERATIONS) {
            return false;
        }

        return UtilsMath.areEqual(lowerBracket, upperBracket, tolerance);
    }

    @Override
    public final boolean hasNext() {
        if (iterations >= MINIMUM_ITERATIONS) {
            // The cap counts the two limit evaluations, so a cap of 2 allows no midpoint at all.
            if (iterations >= maxIterations) {
                return false;
            }
            if (isConverged()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final Double next() {
        iterations++;

        if (iterations == 1) {
            return lowerLimit;
        } else if (iterations == 2) {
            return upperLimit;
        } else {
            // Each midpoint halves the bracket width once its metric is fed back.
            return (lowerBracket + upperBracket) / 2;
        }
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Removal of parameter values is not allowed");
    }
}
