package com.ibm.research.time_series.core.scala_api.utils;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.core.utils.TSBuilder;

import scala.Function1;

/**
 * Scala operations on an observation collection.
 */
public class Implicits$ObservationCollectionImplicits<T> {
    private final ObservationCollection<T> observations;

    public Implicits$ObservationCollectionImplicits(ObservationCollection<T> observations) {
        this.observations = observations;
    }

    /**
     * A new collection with each value mapped by func; ticks and the TRS are kept.
     */
    public <T2> ObservationCollection<T2> mapValues(Function1<T, T2> func) {
        TSBuilder<T2> builder = Observations.newBuilder(observations.size());
        for (Observation<T> observation : observations) {
            builder.add(observation.getTimeTick(), func.apply(observation.getValue()));
        }
        return builder.result(observations.getTRS());
    }

    /**
     * The collection as a series; a null trs keeps the collection's own.
     */
    public ScalaTimeSeries<T> timeSeries(TRS trs) {
        return new ScalaTimeSeries<>(observations.toTimeSeries(trs));
    }

    /**
     * Default for trs in timeSeries: null.
     */
    public TRS timeSeries$default$1() {
        return null;
    }
}
