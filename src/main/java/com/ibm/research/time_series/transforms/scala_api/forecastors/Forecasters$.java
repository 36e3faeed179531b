/*
 * Exposes the Java forecasting-model factories to Scala callers through one shared instance,
 * MODULE$, which the static initializer creates and the private constructor stores. Most factories
 * delegate directly and only relabel the generic type as Object, which changes no values at
 * runtime. The var factory instead wraps the Java model in an adapter: training data goes from
 * double[] values into List<Double> before reaching the wrapped model, and predictions come back
 * from List<Double> into double[]. The $default$ methods supply the values Scala uses when a
 * caller omits an argument.
 */
package com.ibm.research.time_series.transforms.scala_api.forecastors;

import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel;
import com.ibm.research.time_series.core.scala_api.utils.Implicits$;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Prediction;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;

import java.io.Serializable;
import java.util.List;

import scala.Array$;
import scala.Function1;
import scala.Option$;
import scala.Predef$;
import scala.collection.JavaConverters$;
import scala.collection.TraversableOnce;
import scala.collection.mutable.ArrayOps;
import scala.reflect.ClassTag$;
import scala.runtime.BoxesRunTime;

public final class Forecasters$ {
    /**
     * Assigned by the constructor while the class initializes, so it is non-null once static
     * initialization has finished.
     */
    public static Forecasters$ MODULE$;

    static {
        new Forecasters$();
    }

    public final ObservationForecastingModel<Object> average() {
        // The cast through the wildcard only relabels the type argument as Object; the same model
        // instance from the Java factory is returned.
        return (ObservationForecastingModel<Object>) (ObservationForecastingModel<?>) com.ibm.research.time_series.transforms.forecastors.Forecasters.average();
    }

    public final ObservationForecastingModel<Object> arima() {
        return (ObservationForecastingModel<Object>) (ObservationForecastingModel<?>) com.ibm.research.time_series.transforms.forecastors.Forecasters.arima();
    }

    public final ObservationForecastingModel<Object> linear() {
        return (ObservationForecastingModel<Object>) (ObservationForecastingModel<?>) com.ibm.research.time_series.transforms.forecastors.Forecasters.linear();
    }

    public final ObservationForecastingModel<Object> bats(final int periods, final boolean useTrend, final double alpha) {
        return (ObservationForecastingModel<Object>) (ObservationForecastingModel<?>) com.ibm.research.time_series.transforms.forecastors.Forecasters.bats(periods, useTrend);
    }

    /**
     * Default for useTrend when a Scala caller omits it.
     */
    public final boolean bats$default$2() {
        return true;
    }

    /**
     * Default for alpha; it receives the earlier arguments because a Scala default may depend on
     * them, but this one returns 1.0 regardless.
     */
    public final double bats$default$3(final int periods, final boolean useTrend) {
        return 1.0;
    }

    public final ObservationForecastingModel<Object> general(final IForecastingModel model) {
        return (ObservationForecastingModel<Object>) (ObservationForecastingModel<?>) com.ibm.research.time_series.transforms.forecastors.Forecasters.general(model);
    }

    public final <T> ObservationForecastingModel<T> markov(final int size) {
        return com.ibm.research.time_series.transforms.forecastors.Forecasters.markov(size);
    }

    public final ObservationForecastingModel<double[]> var(final int windowSize) {
        // Held as a raw type so that its List<Double>-based methods can be called from the
        // double[] adapter below with casts.
        final ObservationForecastingModel model = com.ibm.research.time_series.transforms.forecastors.Forecasters.var(windowSize);
        // adapts the wrapped model, which works on List<Double> values, to double[] values
        return new ObservationForecastingModel<double[]>() {
            // The adapter keeps no state of its own; reset, training and prediction all act on
            // this one wrapped instance, so predictions reflect whatever that instance last
            // learned.
            public void resetModel() {
                model.resetModel();
            }

            public boolean trainModel(final ObservationCollection<double[]> train) {
                // Each double[] value is viewed as a Scala Seq and exposed as a Java List of boxed
                // Doubles, e.g. {1.5, 2.0} becomes [1.5, 2.0], before the collection is handed to
                // the wrapped model.
                final ObservationCollection<List<Double>> train2 = Implicits$.MODULE$.ObservationCollectionImplicits(train).mapValues((Function1<double[], List<Double>> & Serializable) obs -> (List)JavaConverters$.MODULE$.seqAsJavaListConverter(new ArrayOps.ofDouble(Predef$.MODULE$.doubleArrayOps((double[])obs)).toSeq()).asJava());
                return model.trainModel((com.ibm.research.time_series.core.utils.ObservationCollection<List<Double>>)train2);
            }

            public ObservationCollection<Prediction<double[]>> predict(final int horizon, final double percentile) {
                final ObservationCollection<Prediction<List<Double>>> preds = model.predict(horizon, percentile);
                final ObservationCollection<Prediction<double[]>> preds2 = Implicits$.MODULE$.ObservationCollectionImplicits(preds).mapValues((Function1<Prediction<List<Double>>, Prediction<double[]>> & Serializable) pred -> {
                    // For each prediction the value is always converted, while each bound is
                    // converted only if non-null: the Java list is copied into a Double[] and
                    // every element unboxed into a double[]. A null bound fails the Option check
                    // and stays null, and the error passes through unchanged. Example: value [3.0,
                    // 4.0] with a null lower bound and upper bound [5.0, 6.0] gives
                    // Prediction({3.0, 4.0}, null, {5.0, 6.0}, error).
                    return new Prediction<double[]>((double[])new ArrayOps.ofRef(Predef$.MODULE$.refArrayOps((Object[])((TraversableOnce)JavaConverters$.MODULE$.asScalaBufferConverter((List)pred.getValue()).asScala()).toArray(ClassTag$.MODULE$.apply((Class)Double.class)))).map((Function1 & Serializable) x -> BoxesRunTime.unboxToDouble((Double) x), Array$.MODULE$.canBuildFrom(ClassTag$.MODULE$.Double())), (Option$.MODULE$.apply(pred.getLowerBound()).isDefined() ? ((double[])new ArrayOps.ofRef(Predef$.MODULE$.refArrayOps((Object[])((TraversableOnce)JavaConverters$.MODULE$.asScalaBufferConverter((List)pred.getLowerBound()).asScala()).toArray(ClassTag$.MODULE$.apply((Class)Double.class)))).map((Function1 & Serializable) x -> BoxesRunTime.unboxToDouble((Double) x), Array$.MODULE$.canBuildFrom(ClassTag$.MODULE$.Double()))) : null), (Option$.MODULE$.apply(pred.getUpperBound()).isDefined() ? ((double[])new ArrayOps.ofRef(Predef$.MODULE$.refArrayOps((Object[])((TraversableOnce)JavaConverters$.MODULE$.asScalaBufferConverter((List)pred.getUpperBound()).asScala()).toArray(ClassTag$.MODULE$.apply((Class)Double.class)))).map((Function1 & Serializable) x -> BoxesRunTime.unboxToDouble((Double) x), Array$.MODULE$.canBuildFrom(ClassTag$.MODULE$.Double()))) : null), (double)pred.getError());
                });
                return preds2;
            }
        };
    }

    /**
     * Default windowSize, passed unchanged to the Java var factory.
     */
    public final int var$default$1() {
        return -1;
    }

    /**
     * Runs once from the static initializer and publishes the instance through MODULE$.
     */
    private Forecasters$() {
        MODULE$ = this;
    }
}
