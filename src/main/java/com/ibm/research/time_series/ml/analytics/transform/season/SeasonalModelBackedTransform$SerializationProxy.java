/*
 * Serialized form of SeasonalModelBackedTransform that carries only the model. readResolve
 * rebuilds the transform through its public constructor, so a deserialized null model is rejected
 * just as in normal construction.
 */
package com.ibm.research.time_series.ml.analytics.transform.season;

import com.ibm.research.time_series.ml.analytics.transform.season.model.SeasonalModel;

import java.io.Serializable;

/**
 * Serialization proxy of a SeasonalModelBackedTransform, which holds only its model.
 * 
 */
final class SeasonalModelBackedTransform$SerializationProxy implements Serializable {

    private static final long serialVersionUID = -3425858871436037314L;

    private final SeasonalModel model;

    SeasonalModelBackedTransform$SerializationProxy(SeasonalModelBackedTransform seasonalCorrectedTransform) {
        // Reads the package-private field directly; the proxy and the transform share one model
        // reference.
        model = seasonalCorrectedTransform.model;
    }

    private Object readResolve() {
        return new SeasonalModelBackedTransform(model);
    }
}
