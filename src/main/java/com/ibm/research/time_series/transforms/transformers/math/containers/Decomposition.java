/*
 * Holds the residual, seasonal and trend components of one decomposed value as an immutable,
 * serializable triple; the getters return them unchanged and toString prints all three.
 */
package com.ibm.research.time_series.transforms.transformers.math.containers;

import java.io.Serializable;

/**
 * The residual, seasonal and trend parts of one value of a decomposed series.
 */
public class Decomposition implements Serializable {
    private static final long serialVersionUID = 4960683286787315271L;

    private final double residual;
    private final double seasonal;
    private final double trend;

    /**
     * The arguments come in residual, seasonal, trend order, and all three are doubles, so
     * swapping two still compiles.
     */
    public Decomposition(double residual, double seasonal, double trend) {
        this.residual = residual;
        this.seasonal = seasonal;
        this.trend = trend;
    }

    public double residual() {
        return residual;
    }

    public double seasonal() {
        return seasonal;
    }

    public double trend() {
        return trend;
    }

    @Override
    public String toString() {
        return "Decomposition(residual=" + residual + ", seasonal=" + seasonal + ", trend=" + trend + ")";
    }
}
