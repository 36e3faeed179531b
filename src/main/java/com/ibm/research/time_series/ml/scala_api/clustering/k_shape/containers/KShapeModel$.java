/*
 * Companion singleton that loads a KShapeModel by passing the stream to the Java model's load and
 * wrapping the result; the static block sets MODULE$.
 */
package com.ibm.research.time_series.ml.scala_api.clustering.k_shape.containers;

import java.io.InputStream;

import scala.Serializable;

public final class KShapeModel$ implements Serializable {
    public static KShapeModel$ MODULE$;

    static {
        new KShapeModel$();
    }

    public final KShapeModel load(InputStream stream) {
        return new KShapeModel(com.ibm.research.time_series.ml.clustering.k_shape.containers.KShapeModel.load(stream));
    }

    /**
     * Deserialization resolves to the shared MODULE$ instance.
     */
    private Object readResolve() {
        return MODULE$;
    }

    private KShapeModel$() {
        MODULE$ = this;
    }
}
