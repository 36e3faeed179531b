/*
 * Runs a secant-method root search over a scalar parameter. The first two calls to next return the
 * two fixed guesses. After that, next returns the point where the line through the last two
 * (point, metric) pairs crosses zero. Each next must be followed by update with that point and its
 * metric, because the step and the convergence test read only what update stores.
 */
package com.ibm.research.time_series.ml.analytics.model.fit.selection.search_space;

import com.ibm.research.time_series.ml.analytics.math.UtilsMath;

public final class SecantMethodSearch implements ConvergentSearchMethod<Double, Double> {
    private final double firstGuess;
    private final double secondGuess;
    private final double tolerance;
    private final int maxIterations;
    private double previousPoint;
    private double currentPoint;
    private double previousValue;
    private double currentValue;
    /**
     * Counts calls to next, not to update; hasNext and isConverged both read it.
     */
    private int iterations = 0;

    public SecantMethodSearch(double firstGuess, double secondGuess, int maxIterations, double tolerance) {
        if (maxIterations < 2) {
            throw new IllegalArgumentException(String.format("The maximum number of iterations must be at least %d, but got %d", 2,
                    maxIterations));
        }

        this.firstGuess = firstGuess;
        this.secondGuess = secondGuess;
        this.maxIterations = maxIterations;
        this.tolerance = tolerance;
    }

    /**
     * Keeps only the latest two pairs, so the order of calls alone decides which pair counts as
     * previous.
     */
    @Override
    public final void update(Double parameter, Double metric) {
        // Shift the current point and value into the previous ones
        previousPoint = currentPoint;
        previousValue = currentValue;

        currentPoint = parameter;
        currentValue = metric;
    }

    @Override
    public final boolean isConverged() {
        if (iterations < 2) {
            return false;
        }

        // Converged when the last two points lie within tolerance of each other, as judged by
        // UtilsMath.areEqual.
        return UtilsMath.areEqual(currentPoint, previousPoint, tolerance);
    }

    @Override
    public final boolean hasNext() {
        if (iterations >= 2) {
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
            return firstGuess;
        }
        if (iterations == 2) {
            return secondGuess;
        }

        // Secant step through the last two points
        double x0 = this.previousPoint;
        double y0 = this.previousValue;
        double x1 = this.currentPoint;
        double y1 = this.currentValue;

        // For example, points 0 and 2 with metrics -1 and 3 give 2 - 3 * 2 / 4 = 0.5.
        return x1 - y1 * (x1 - x0) / (y1 - y0);
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Removal of parameter values is not allowed");
    }
}
