/*
 * Wraps a Java clustering model for Scala callers, exposing its centroids as a Seq and its predict
 * and save through Scala types. It implements scala.Product by hand, with the model as its single
 * element. Hashing, string form and equality therefore follow the case-class conventions of the
 * Scala runtime.
 */
package com.ibm.research.time_series.ml.scala_api.clustering;

import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.ml.clustering.TimeSeriesClusteringModel;

import java.io.IOException;
import java.io.OutputStream;

import scala.Serializable;
import scala.collection.JavaConverters$;
import scala.collection.Seq;

/**
 * Scala view of a clustering model: its centroids as a Seq, and the closest centroid of a series.
 */
public class ScalaTimeSeriesClusteringModel<V> implements scala.Product, Serializable {
    private final TimeSeriesClusteringModel<V> model;

    public ScalaTimeSeriesClusteringModel(final TimeSeriesClusteringModel<V> model) {
        this.model = model;
        // Runs the initializer of the scala.Product trait, which Scala expects every class that
        // mixes in that trait to call from its constructor.
        scala.Product.$init$(this);
    }

    /**
     * The wrapped Java model.
     */
    public TimeSeriesClusteringModel<V> model() {
        return model;
    }

    public Seq<BoundTimeSeries<V>> centroids() {
        // asScala wraps the Java list instead of copying it, so later changes to the model's
        // centroid list show through the Seq.
        return JavaConverters$.MODULE$.asScalaBufferConverter(model.getCentroids()).asScala();
    }

    /**
     * Index of the centroid closest to the series.
     */
    public int predict(final ScalaTimeSeries<V> series) {
        // The Scala series is collected first, because the Java model's predict takes the
        // collected form.
        return model.predict(series.collect());
    }

    public void save(final OutputStream outputStream) throws IOException {
        model.save(outputStream);
    }

    public String productPrefix() { return "ScalaTimeSeriesClusteringModel"; }
    public int productArity() { return 1; }
    public Object productElement(final int idx) {
        // Index 0 is the only element. Any other index throws with the index as its message.
        switch (idx) { case 0 : return model();
            default : throw new IndexOutOfBoundsException(
                    scala.runtime.BoxesRunTime.boxToInteger(idx).toString());
        }
    }
    public scala.collection.Iterator<Object> productIterator() {
        return scala.runtime.ScalaRunTime$.MODULE$.typedProductIterator(this);
    }
    public boolean canEqual(final Object o) { return o instanceof ScalaTimeSeriesClusteringModel; }
    public int hashCode() { return scala.runtime.ScalaRunTime$.MODULE$._hashCode(this); }
    /**
     * Prints as the product prefix followed by the elements in parentheses, for example
     * ScalaTimeSeriesClusteringModel(m), where m is the model's own string.
     */
    public String toString() { return scala.runtime.ScalaRunTime$.MODULE$._toString(this); }
    public boolean equals(final Object o) {
        if (this == o) { return true; }
        if (!(o instanceof ScalaTimeSeriesClusteringModel)) { return false; }
        final ScalaTimeSeriesClusteringModel<?> that = (ScalaTimeSeriesClusteringModel<?>) o;
        // model is compared null-safely, and canEqual is checked from the other side so that a
        // subclass which narrows canEqual is never equal to this one.
        return (model == null ? that.model() == null : model.equals(that.model())) && that.canEqual(this);
    }
}
