/*
 * Point-wise transform that turns each observation into a z-score against a SeasonalModel's
 * expected value and standard deviation at that time tick, keeping the tick unchanged. A missing
 * input or a missing model estimate yields the marker -1E09, and a zero deviation yields NaN.
 * Serialization always goes through the proxy: writeReplace substitutes it and readObject rejects
 * direct streams, so every deserialized instance passes the constructor's null check.
 */
package com.ibm.research.time_series.ml.analytics.transform.season;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.season.model.SeasonalModel;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A seasonal transform consisting of a SeasonalModel model
 * 
 */
public class SeasonalModelBackedTransform extends PointwiseTransform<Observation<Double>, Observation<Double>>
        implements SeasonalModelBackedTransformInterface, Serializable {

    private static final long serialVersionUID = -4727729961609486809L;

    /**
     * Package-private so that the serialization proxy can read it; it is set once and is never
     * null.
     */
    final SeasonalModel model;

    public SeasonalModelBackedTransform(SeasonalModel model) {
        if (model == null) {
            throw new NullPointerException("The season correction cannot be null");
        }
        this.model = model;
    }

    @Override
    public Observation<Double> transform(Observation<Double> observation) {
        Double value = observation.getValue();
        // The marker -1E09 is written for missing inputs, so later steps can tell them apart from
        // real scores.
        if (UtilsMath.isMissingValue(value)) {
            // a missing input stays marked as missing
            return new Observation<>(observation.getTimeTick(), -1E09);
        }
        Double expectedValue = model.getExpectedValue(observation.getTimeTick());
        Double standardDeviation = model.getStandardDeviation(observation.getTimeTick());
        double tranformedValue;
        // Also marks the output missing when the model has no estimate for this tick, even if the
        // input value is present.
        if (UtilsMath.isMissingValue(expectedValue) || UtilsMath.isMissingValue(standardDeviation)) {
            tranformedValue = -1E09;
        } else {
            // Checked through UtilsMath.areEqual before dividing, so a zero deviation produces NaN
            // rather than reaching zScore.
            if (UtilsMath.areEqual(0.0, standardDeviation)) {
                // all this data is the same, so the z-score is undefined
                tranformedValue = Double.NaN;
            } else {
                tranformedValue = UtilsMath.zScore(value, expectedValue, standardDeviation);
            }
        }
        return new Observation<>(observation.getTimeTick(), tranformedValue);
    }

    @Override
    public SeasonalModel getCorrection() {
        return model;
    }

    @Override
    public String toString() {
        return String.format("%s[model=%s]", SeasonalModelBackedTransform.class.getSimpleName(), model);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SeasonalModelBackedTransform)) {
            return false;
        }
        SeasonalModelBackedTransform that = (SeasonalModelBackedTransform) o;
        // Equality depends only on the model. The instanceof test lets subclasses compare equal to
        // this class.
        if (!this.model.equals(that.model)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only the model, which matches equals.
        return new HashCodeBuilder(17, 31).append(model).build();
    }

    private Object writeReplace() {
        // Called by Java serialization, so the stream holds the proxy instead of this object.
        return new SeasonalModelBackedTransform$SerializationProxy(this);
    }

    private void readObject(ObjectInputStream stream) throws InvalidObjectException {
        // Rejects any stream that holds this class directly instead of the proxy.
        throw new InvalidObjectException("Use of a proxy is required");
    }

    @Override
    public PointwiseTransform<Observation<Double>, Observation<Double>> clone() {
        // Passes the same model reference to the new instance; the model itself is not copied.
        return new SeasonalModelBackedTransform(model);
    }
}
