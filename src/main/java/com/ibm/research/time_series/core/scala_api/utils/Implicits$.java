package com.ibm.research.time_series.core.scala_api.utils;

import com.ibm.research.time_series.core.utils.ObservationCollection;

/**
 * Singleton holder of the conversions that add Scala operations to core types.
 */
public final class Implicits$ {
    public static Implicits$ MODULE$;

    static {
        new Implicits$();
    }

    public final <T> Implicits$ObservationCollectionImplicits<T> ObservationCollectionImplicits(ObservationCollection<T> observations) {
        return new Implicits$ObservationCollectionImplicits<>(observations);
    }

    private Implicits$() {
        MODULE$ = this;
    }
}
