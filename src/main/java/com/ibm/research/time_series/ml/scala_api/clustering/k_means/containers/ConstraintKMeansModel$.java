/*
 * Companion singleton that loads a ConstraintKMeansModel from an InputStream by handing the stream
 * to the Java model's load and wrapping the result; the static initializer's constructor call sets
 * MODULE$.
 */
package com.ibm.research.time_series.ml.scala_api.clustering.k_means.containers;

import java.io.InputStream;

import scala.Serializable;

public final class ConstraintKMeansModel$ implements Serializable {
    public static ConstraintKMeansModel$ MODULE$;

    static {
        new ConstraintKMeansModel$();
    }

    public final <T> ConstraintKMeansModel<T> load(InputStream stream) {
        return new ConstraintKMeansModel(com.ibm.research.time_series.ml.clustering.k_means.containers.ConstraintKMeansModel.load(stream));
    }

    /**
     * Deserialization swaps any copy for MODULE$, so only one instance stays in use.
     */
    private Object readResolve() {
        return MODULE$;
    }

    private ConstraintKMeansModel$() {
        MODULE$ = this;
    }
}
