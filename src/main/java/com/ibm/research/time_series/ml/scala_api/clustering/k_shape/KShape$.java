/*
 * Scala-facing entry points for k-shape clustering that hand each call to the Java KShape methods
 * and wrap the outcome. Each of run, runWithSeed, update and explore first re-maps the input
 * series so every value is unboxed as a double and reboxed, then passes the underlying Java
 * multi-series along. A TSException from the Java side is printed and turned into None, and any
 * other exception propagates. A non-null Java model comes back as Some holding a Scala KShapeModel
 * wrapper. The $default$ methods give the values Scala callers get when they leave those arguments
 * out.
 */
package com.ibm.research.time_series.ml.scala_api.clustering.k_shape;

import com.ibm.research.time_series.core.exceptions.TSException;
import com.ibm.research.time_series.core.scala_api.multi_timeseries.ScalaMultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.ml.clustering.k_shape.containers.InitializationStrategies;
import com.ibm.research.time_series.ml.scala_api.clustering.k_shape.containers.KShapeModel;

import java.io.Serializable;
import java.util.List;

import scala.Function1;
import scala.None$;
import scala.Option;
import scala.Option$;
import scala.Some;
import scala.collection.Iterable$;
import scala.collection.JavaConverters$;
import scala.collection.TraversableOnce;
import scala.runtime.BoxesRunTime;

public final class KShape$ {
    public static KShape$ MODULE$;

    static {
        new KShape$();
    }

    /**
     * Clusters data into k groups. A TSException yields None rather than an exception.
     */
    public final<KEY> Option<KShapeModel> run(final ScalaMultiTimeSeries<KEY, Object> data, final int k, final int maxCentroidIter, final boolean normalizeInput, final InitializationStrategies initStrategy) {
        com.ibm.research.time_series.ml.clustering.k_shape.containers.KShapeModel model;
        try {
            // TSException may be thrown without being declared
            if (false) {
                throw (TSException) null;
            }
            // The map turns each value into a boxed Double before mts() unwraps the Java
            // multi-series, because the Java clustering works on double-valued series.
            model = com.ibm.research.time_series.ml.clustering.k_shape.KShape.run(data.map((Serializable & Function1 & scala.Serializable)(o -> BoxesRunTime.boxToDouble(BoxesRunTime.unboxToDouble(o)))).mts(), k, maxCentroidIter, normalizeInput, initStrategy);
        } catch (TSException exc) {
            exc.printStackTrace();
            model = null;
        } catch (Exception e) {
            throw e;
        }

        com.ibm.research.time_series.ml.clustering.k_shape.containers.KShapeModel maybeModel = model;
        // Option.apply gives None for null, so only a model that was built is wrapped.
        if (Option$.MODULE$.apply((Object)maybeModel).isDefined()) {
            return (Option) new Some(new KShapeModel(maybeModel));
        }
        else {
            return (Option)None$.MODULE$;
        }
    }

    /**
     * Default maxCentroidIter for run: one centroid refinement pass.
     */
    public final<KEY> int run$default$3(final ScalaMultiTimeSeries<KEY, Object> data) {
        return 1;
    }

    /**
     * Default normalizeInput for run: input is normalized.
     */
    public final<KEY> boolean run$default$4(final ScalaMultiTimeSeries<KEY, Object> data) {
        return true;
    }

    /**
     * Default initialization strategy for run is Zero.
     */
    public final<KEY> InitializationStrategies run$default$5(final ScalaMultiTimeSeries<KEY, Object> data) {
        return InitializationStrategies.Zero;
    }

    /**
     * Clusters data starting from the given seed series, so the number of seeds fixes the starting
     * set of centroids instead of k. It fails the same way as run.
     */
    public final<KEY> Option<KShapeModel> runWithSeed(ScalaMultiTimeSeries<KEY, Object> data, scala.collection.Iterable<BoundTimeSeries<Object>> seeds, int maxCentroidIter, boolean normalizeInput) {
        com.ibm.research.time_series.ml.clustering.k_shape.containers.KShapeModel model;
        try {
            // The seeds are cast one by one to BoundTimeSeries, collected into a Seq and exposed
            // as a java.util.List, since the Java runWithSeed takes a List.
            model = com.ibm.research.time_series.ml.clustering.k_shape.KShape.runWithSeed(data.map((Serializable & Function1 & scala.Serializable)(o -> BoxesRunTime.boxToDouble(BoxesRunTime.unboxToDouble(o)))).mts(), (List)JavaConverters$.MODULE$.seqAsJavaListConverter(((TraversableOnce)((scala.collection.Iterable) seeds).map((Serializable & Function1 & scala.Serializable)((timeSeries) -> (BoundTimeSeries) timeSeries), Iterable$.MODULE$.canBuildFrom())).toSeq()).asJava(), maxCentroidIter, normalizeInput);
        } catch (TSException exc) {
            exc.printStackTrace();
            model = null;
        } catch (Exception e) {
            throw e;
        }

        com.ibm.research.time_series.ml.clustering.k_shape.containers.KShapeModel maybeModel = model;
        if (Option$.MODULE$.apply((Object)maybeModel).isDefined()) {
            return (Option) new Some(new KShapeModel(maybeModel));
        }
        else {
            return (Option)None$.MODULE$;
        }
    }

    /**
     * Default maxCentroidIter for runWithSeed is 1.
     */
    public final<KEY> int runWithSeed$default$3(final ScalaMultiTimeSeries<KEY, Object> data, final scala.collection.Iterable<BoundTimeSeries<Object>> seed) {
        return 1;
    }

    /**
     * By default runWithSeed normalizes its input.
     */
    public final<KEY> boolean runWithSeed$default$4(final ScalaMultiTimeSeries<KEY, Object> data, final scala.collection.Iterable<BoundTimeSeries<Object>> seed) {
        return true;
    }

    /**
     * Refines an existing model with new data. The Scala wrapper's model() supplies the Java model
     * that is handed on. The result is a new wrapper, or None on TSException.
     */
    public final<KEY> Option<KShapeModel> update(ScalaMultiTimeSeries<KEY, Object> data, KShapeModel model, boolean normalizeInput, int maxCentroidIter) {
        com.ibm.research.time_series.ml.clustering.k_shape.containers.KShapeModel updatedModel;
        try {
            // TSException may be thrown without being declared
            if (false) {
                throw (TSException) null;
            }
            // The Scala wrapper's model() is cast back to the Java KShapeModel, because the Java
            // update works on that type.
            updatedModel = com.ibm.research.time_series.ml.clustering.k_shape.KShape.update(data.map((Serializable & Function1 & scala.Serializable)(o -> BoxesRunTime.boxToDouble(BoxesRunTime.unboxToDouble(o)))).mts(), (com.ibm.research.time_series.ml.clustering.k_shape.containers.KShapeModel)model.model(), normalizeInput, maxCentroidIter);
        } catch (TSException exc) {
            exc.printStackTrace();
            updatedModel = null;
        } catch (Exception e) {
            throw e;
        }

        com.ibm.research.time_series.ml.clustering.k_shape.containers.KShapeModel maybeUpdatedModel = updatedModel;
        if (Option$.MODULE$.apply((Object)maybeUpdatedModel).isDefined()) {
            return (Option) new Some(new KShapeModel(maybeUpdatedModel));
        }
        else {
            return (Option)None$.MODULE$;
        }
    }

    /**
     * Default normalizeInput for update is true.
     */
    public final<KEY> boolean update$default$3(final ScalaMultiTimeSeries<KEY, Object> data) {
        return true;
    }

    /**
     * Default maxCentroidIter for update is 2, one more than for run and runWithSeed.
     */
    public final<KEY> int update$default$4(final ScalaMultiTimeSeries<KEY, Object> data) {
        return 2;
    }

    /**
     * Passes maxExplorationIter to the Java explore along with the run arguments and returns its
     * model in the same Some or None form.
     */
    public final<KEY> Option<KShapeModel> explore(ScalaMultiTimeSeries<KEY, Object> data, int k, int maxCentroidIter, int maxExplorationIter, boolean normalizeInput, InitializationStrategies initializationStrategy) {
        com.ibm.research.time_series.ml.clustering.k_shape.containers.KShapeModel model;
        try {
            // TSException may be thrown without being declared
            if (false) {
                throw (TSException) null;
            }
            model =  com.ibm.research.time_series.ml.clustering.k_shape.KShape.explore(data.map((Serializable & Function1 & scala.Serializable)(o -> BoxesRunTime.boxToDouble(BoxesRunTime.unboxToDouble(o)))).mts(), k, maxCentroidIter, maxExplorationIter, normalizeInput, initializationStrategy);
        } catch (TSException exc) {
            exc.printStackTrace();
            model = null;
        } catch (Exception e) {
            throw e;
        }

        com.ibm.research.time_series.ml.clustering.k_shape.containers.KShapeModel maybeModel = model;
        if (Option$.MODULE$.apply((Object)maybeModel).isDefined()) {
            return (Option) new Some(new KShapeModel(maybeModel));
        }
        else {
            return (Option)None$.MODULE$;
        }
    }

    /**
     * Default maxExplorationIter for explore is 0.
     */
    public final<KEY> int explore$default$4(final ScalaMultiTimeSeries<KEY, Object> data) {
        return 0;
    }

    /**
     * explore normalizes input by default.
     */
    public final<KEY> boolean explore$default$5(final ScalaMultiTimeSeries<KEY, Object> data) {
        return true;
    }

    /**
     * explore starts from the Zero initialization strategy by default.
     */
    public final<KEY> InitializationStrategies explore$default$6(final ScalaMultiTimeSeries<KEY, Object> data) {
        return InitializationStrategies.Zero;
    }

    private KShape$() {
        MODULE$ = this;
    }
}
