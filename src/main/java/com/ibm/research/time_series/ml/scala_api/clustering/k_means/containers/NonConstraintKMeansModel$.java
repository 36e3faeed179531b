/*
 * Companion singleton whose load reads a NonConstraintKMeansModel from an InputStream through the
 * Java model's load and wraps the result; the static initializer's constructor call fills MODULE$.
 */
package com.ibm.research.time_series.ml.scala_api.clustering.k_means.containers;

import java.io.InputStream;

import scala.Serializable;

public final class NonConstraintKMeansModel$ implements Serializable {
    public static NonConstraintKMeansModel$ MODULE$;

    static {
        new NonConstraintKMeansModel$();
    }

    public final <T> NonConstraintKMeansModel<T> load(InputStream stream) {
        return new NonConstraintKMeansModel(com.ibm.research.time_series.ml.clustering.k_means.containers.NonConstraintKMeansModel.load(stream));
    }

    /**
     * A deserialized copy is replaced by the shared MODULE$ instance, keeping it one object.
     */
    private Object readResolve() {
        return MODULE$;
    }

    private NonConstraintKMeansModel$() {
        MODULE$ = this;
    }
}
