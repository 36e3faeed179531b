/*
 * Adapts the Java linear and cubic interpolators into serializable Scala three-argument functions
 * of (series before, series after, timestamp) that return a double, together with the defaults for
 * their arguments. The timestamp arrives boxed and is unboxed to long, and the Java Double result
 * is unboxed on return. The single instance lives in MODULE$, set when the class initializes.
 */
package com.ibm.research.time_series.transforms.scala_api.interpolators;

import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;

import java.io.Serializable;

import scala.Function3;
import scala.Predef$;
import scala.runtime.BoxesRunTime;

public final class Interpolators$ {
    public static Interpolators$ MODULE$;

    static {
        new Interpolators$();
    }

    public final Function3<BoundTimeSeries<Object>, BoundTimeSeries<Object>, Object, Object> linear(final double defValue, final int gap, final int start) {
        // A new Java interpolator is built from defValue, gap and start on every call of the
        // returned function, not once up front; the intersection cast makes the lambda
        // serializable.
        return (Function3<BoundTimeSeries<Object>, BoundTimeSeries<Object>, Object, Object> & Serializable) (first, second, time) -> Predef$.MODULE$.Double2double((Double) com.ibm.research.time_series.transforms.interpolators.Interpolators.linear(Predef$.MODULE$.double2Double(defValue), gap, start).interpolate((BoundTimeSeries) first, (BoundTimeSeries) second, BoxesRunTime.unboxToLong(time)));
    }

    public final double linear$default$1() {
        // Unboxing null yields 0.0, so the default fill value is 0.0.
        return BoxesRunTime.unboxToDouble((Object)null);
    }

    public final int linear$default$2() {
        return 1;
    }

    public final int linear$default$3() {
        return 1;
    }

    public final Function3<BoundTimeSeries<Object>, BoundTimeSeries<Object>, Object, Object> spline(final double defValue, final int gap, final int start) {
        // Same shape as linear, but each call builds a cubic interpolator instead.
        return (Function3<BoundTimeSeries<Object>, BoundTimeSeries<Object>, Object, Object> & Serializable) (btsBefore, btsAfter, time) -> Predef$.MODULE$.Double2double((Double) com.ibm.research.time_series.transforms.interpolators.Interpolators.cubic(Predef$.MODULE$.double2Double(defValue), gap, start).interpolate((BoundTimeSeries) btsBefore, (BoundTimeSeries) btsAfter, BoxesRunTime.unboxToLong(time)));
    }

    public final double spline$default$1() {
        return BoxesRunTime.unboxToDouble((Object) null);
    }

    public final int spline$default$2() {
        return 3;
    }

    public final int spline$default$3() {
        return 3;
    }

    private Interpolators$() {
        MODULE$ = this;
    }
}
