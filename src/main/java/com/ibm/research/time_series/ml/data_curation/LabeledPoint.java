/*
 * Holds an immutable label and feature-vector pair with value-based equality, hashing and string
 * form.
 */
package com.ibm.research.time_series.ml.data_curation;

import java.io.Serializable;
import java.util.Objects;

/**
 * A feature vector with its label.
 *
 * @param <LABEL> label type
 * @param <FEATURE> feature vector type
 */
public class LabeledPoint<LABEL, FEATURE> implements Serializable {

    private static final long serialVersionUID = 2671580713960312437L;

    public final LABEL label;
    public final FEATURE featureVector;

    public LabeledPoint(LABEL label, FEATURE featureVector) {
        this.label = label;
        this.featureVector = featureVector;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof accepts subclasses and ignores type arguments, so two points with equal label
        // and features are equal whatever their declared type parameters.
        if (!(o instanceof LabeledPoint)) return false;
        LabeledPoint<?, ?> that = (LabeledPoint<?, ?>) o;
        // Objects.equals and Objects.hash both accept null, so either field may be null without
        // breaking equals or hashCode.
        return Objects.equals(label, that.label) && Objects.equals(featureVector, that.featureVector);
    }

    @Override
    public int hashCode() {
        return Objects.hash(label, featureVector);
    }

    @Override
    public String toString() {
        return "(" + label + ", " + featureVector + ")";
    }
}
