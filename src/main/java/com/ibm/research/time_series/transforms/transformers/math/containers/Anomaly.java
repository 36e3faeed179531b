package com.ibm.research.time_series.transforms.transformers.math.containers;

import com.ibm.research.time_series.core.observation.Observation;

import java.io.Serializable;
import java.util.List;

/**
 * An observation flagged as anomalous, with the value the model forecast for its tick and the
 * bounds the observed value fell outside of.
 */
public class Anomaly implements Serializable {
    private static final long serialVersionUID = -1530339771236094651L;

    private final Observation<Double> observed;
    private final Observation<Double> forecasted;
    private final List<Double> bounds;

    public Anomaly(Observation<Double> observed, Observation<Double> forecasted, List<Double> bounds) {
        this.observed = observed;
        this.forecasted = forecasted;
        this.bounds = bounds;
    }

    public Observation<Double> getObserved() {
        return observed;
    }

    public Observation<Double> getForecasted() {
        return forecasted;
    }

    public List<Double> getBounds() {
        return bounds;
    }

    @Override
    public String toString() {
        return "Anomaly(observed=" + observed.getValue() + ", forecasted=" + forecasted.getValue() + ", bounds=" + bounds + ")";
    }
}
