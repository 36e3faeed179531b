package com.ibm.research.time_series.core.scala_api;

import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.functions.Interpolator;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;

import scala.Function2;
import scala.Function3;
import scala.Option;
import scala.runtime.BoxesRunTime;

/**
 * Singleton holder of the conversions from Scala functions to the core functional interfaces.
 */
public final class TSFunctionUtils$ {
    public static TSFunctionUtils$ MODULE$;

    static {
        new TSFunctionUtils$();
    }

    /**
     * An interpolator that applies the Scala function to the historySize observations before the
     * tick, the futureSize after it and the boxed tick. With no function it gives null.
     */
    public final <T> Interpolator<T> interpolateFunction(Option<Function3<BoundTimeSeries<T>, BoundTimeSeries<T>, Object, T>> interpolator, int historySize, int futureSize) {
        return new FunctionInterpolator<>(interpolator, historySize, futureSize);
    }

    /**
     * Default for historySize in interpolateFunction: 1.
     */
    public final <T> int interpolateFunction$default$2() {
        return 1;
    }

    /**
     * Default for futureSize in interpolateFunction: 1.
     */
    public final <T> int interpolateFunction$default$3() {
        return 1;
    }

    public final <A, B, C> BinaryMapFunction<A, B, C> bMapFunction(Function2<A, B, C> function) {
        return function::apply;
    }

    /**
     * Static, so the interpolator does not hold the (non-serializable) singleton.
     */
    private static final class FunctionInterpolator<T> implements Interpolator<T> {
        private static final long serialVersionUID = -2119386571960243215L;
        private final Option<Function3<BoundTimeSeries<T>, BoundTimeSeries<T>, Object, T>> interpolator;
        private final int historySize;
        private final int futureSize;

        FunctionInterpolator(Option<Function3<BoundTimeSeries<T>, BoundTimeSeries<T>, Object, T>> interpolator, int historySize, int futureSize) {
            this.interpolator = interpolator;
            this.historySize = historySize;
            this.futureSize = futureSize;
        }

        @Override
        public T interpolate(BoundTimeSeries<T> history, BoundTimeSeries<T> future, long timeTick) {
            return interpolator.isDefined() ? interpolator.get().apply(history, future, BoxesRunTime.boxToLong(timeTick)) : null;
        }

        @Override
        public int getHistorySize() {
            return historySize;
        }

        @Override
        public int getFutureSize() {
            return futureSize;
        }
    }

    private TSFunctionUtils$() {
        MODULE$ = this;
    }
}
