/*
 * Adapts the Java generic interpolators into Scala Function3 values that take a lower series, an
 * upper series and a boxed timestamp. Each factory returns a serializable lambda. On every call,
 * the lambda builds the matching Java interpolator from the captured arguments, unboxes the
 * timestamp to a long and delegates to interpolate. The single instance lives in MODULE$, which
 * the private constructor sets when the static initializer runs. The $default$ methods supply
 * omitted arguments: null for values and 1 for offsets.
 */
package com.ibm.research.time_series.core.scala_api.core_transforms.interpolation;

import com.ibm.research.time_series.core.scala_api.TSFunctionUtils$;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;

import java.io.Serializable;

import scala.Function3;
import scala.Option;
import scala.Some;
import scala.runtime.BoxesRunTime;
import scala.runtime.Null$;

public final class GenericInterpolators$ {
    /**
     * Shared instance, assigned from inside the constructor so it is ready as soon as the static
     * block ends.
     */
    public static GenericInterpolators$ MODULE$;

    static {
        new GenericInterpolators$();
    }

    /**
     * The interpolator is wrapped in Some and converted by TSFunctionUtils$.interpolateFunction,
     * using that method's own defaults for its other two arguments. Both the conversion and the
     * Java interpolator are rebuilt on every call rather than once.
     */
    public final <T> Function3<BoundTimeSeries<T>, BoundTimeSeries<T>, Object, T> create(Function3<BoundTimeSeries<T>, BoundTimeSeries<T>, Object, T> interpolator, T defaultValue, int offsetBefore, int offsetAfter) {
        // The intersection cast makes the lambda Serializable for both Java and Scala, so the
        // returned function can be serialized with whatever holds it.
        return ((Function3 & Serializable & scala.Serializable) (lower, upper, timestamp) -> {
            return com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators.create(TSFunctionUtils$.MODULE$.interpolateFunction((Option) new Some(interpolator), TSFunctionUtils$.MODULE$.interpolateFunction$default$2(), TSFunctionUtils$.MODULE$.interpolateFunction$default$3()), defaultValue, offsetBefore, offsetAfter).interpolate((BoundTimeSeries) lower, (BoundTimeSeries) upper, BoxesRunTime.unboxToLong(timestamp));
        });
    }

    /**
     * Default for defaultValue: null, typed as Null$.
     */
    public final <T> Null$ create$default$2() {
        return null;
    }

    /**
     * Default for offsetBefore here and offsetAfter below: 1 each.
     */
    public final <T> int create$default$3() {
        return 1;
    }

    public final <T> int create$default$4() {
        return 1;
    }

    /**
     * Same delegation pattern as create; defaultValue is captured and passed to the Java nearest
     * interpolator on each call.
     */
    public final <T> Function3<BoundTimeSeries<T>, BoundTimeSeries<T>, Object, T> nearest(T defaultValue) {
        return ((Function3 & Serializable & scala.Serializable) (lower, upper, timestamp) -> {
            return com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators.nearest(defaultValue).interpolate((BoundTimeSeries) lower, (BoundTimeSeries) upper, BoxesRunTime.unboxToLong(timestamp));
        });
    }

    public final <T> Null$ nearest$default$1() {
        return null;
    }

    public final <T> Function3<BoundTimeSeries<T>, BoundTimeSeries<T>, Object, T> next(T fallback) {
        return ((Function3 & Serializable & scala.Serializable) (lower, upper, timestamp) -> {
            return com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators.next(fallback).interpolate((BoundTimeSeries) lower, (BoundTimeSeries) upper, BoxesRunTime.unboxToLong(timestamp));
        });
    }

    public final <T> Null$ next$default$1() {
        return null;
    }

    public final <T> Function3<BoundTimeSeries<T>, BoundTimeSeries<T>, Object, T> prev(T fallback) {
        return ((Function3 & Serializable & scala.Serializable) (lower, upper, timestamp) -> {
            return com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators.prev(fallback).interpolate((BoundTimeSeries) lower, (BoundTimeSeries) upper, BoxesRunTime.unboxToLong(timestamp));
        });
    }

    public final <T> Null$ prev$default$1() {
        return null;
    }

    /**
     * Takes no argument, so there is no matching $default$ method.
     */
    public final <T> Function3<BoundTimeSeries<T>, BoundTimeSeries<T>, Object, T> nullify() {
        return ((Function3 & Serializable & scala.Serializable) (lower, upper, timestamp) -> {
            return com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators.nullify().interpolate((BoundTimeSeries) lower, (BoundTimeSeries) upper, BoxesRunTime.unboxToLong(timestamp));
        });
    }

    public final <T> Function3<BoundTimeSeries<T>, BoundTimeSeries<T>, Object, T> fill(T toFill) {
        return ((Function3 & Serializable & scala.Serializable) (lower, upper, timestamp) -> {
            return com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators.fill(toFill).interpolate((BoundTimeSeries) lower, (BoundTimeSeries) upper, BoxesRunTime.unboxToLong(timestamp));
        });
    }

    public final <T> Null$ fill$default$1() {
        return null;
    }

    /**
     * Only the static block calls this, which makes MODULE$ the single instance.
     */
    private GenericInterpolators$() {
        MODULE$ = this;
    }
}
