/*
 * Builds NumberExpression lambdas that turn an input into a Number, for use alongside the other
 * expression combinators. Arithmetic and Math-based combinators evaluate their child expressions
 * on every call, widen each result with doubleValue(), and return a boxed double. The aggregate
 * combinators evaluate one inner Expression to a container and choose a branch by its runtime
 * type: Segment, TimeSeries, ObservationCollection or List, plus String for count. Nothing is
 * cached or shared between evaluations, so a composed expression re-runs every child each time it
 * is evaluated.
 */
package com.ibm.research.time_series.transforms.utils.python;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.List;
import java.util.Map;

import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.apache.commons.math3.stat.descriptive.moment.Variance;

/**
 * Combinators for common python expressions.
 * We provide an interface for combining java functions that evaluate to numbers. We use Number here,
 * and leave any type conversions to the implementations.
 * In addition, this API provides static methods for common python functions.
 */
public class NumberExpressions {


    /**
     * Retrieve a numerical value identified by the given key from the record format encoded as a Map.
     * @param key
     * @return
     */
    public static NumberExpression<Map<Object, Object>> idAttr(String key){
        // A missing key or a null value yields null here, which only fails later when a combinator
        // calls doubleValue() on it. A value that is not a Number throws ClassCastException when
        // the lambda runs, not when it is built.
        return (Map<Object, Object> r) -> ((Number) r.get(key));
    }

    /**
     * Extract a value from a list at given index.
     * @param index
     * @return
     */
    public static NumberExpression<List<Number>> idIndex(int index){
        // List.get throws IndexOutOfBoundsException for an index outside 0 to size-1. That check
        // happens at evaluation time, per input.
        return (List<Number> r) -> r.get(index);
    }

    /**
     * A constant number.
     * @param value
     * @param <INPUT>
     * @return
     */
    public static <INPUT> NumberExpression<INPUT> constant(final Number value){
        // The input is ignored and the same captured Number instance is returned for every
        // evaluation.
        return (INPUT i) -> value;
    }

    /**
     * The identity expression on a Number value.
     * @return
     */
    public static NumberExpression<Number> id(){
        return (Number r) -> r;
    }

    /**
     * Add expression.
     * @param e
     * @param f
     * @param <INPUT>
     * @return
     */
    public static <INPUT> NumberExpression<INPUT> add(NumberExpression<INPUT> e, NumberExpression<INPUT> f){
        // e is evaluated before f, and both are widened to double, so Integer inputs 2 and 3 give
        // 5.0, not 5. Long values above 2^53 lose precision in the conversion.
        return (INPUT i) -> e.evaluate(i).doubleValue() + f.evaluate(i).doubleValue();
    }

    /**
     * Subtract expression.
     * @param e
     * @param f
     * @param <INPUT>
     * @return
     */
    public static <INPUT> NumberExpression<INPUT> subtract(NumberExpression<INPUT> e, NumberExpression<INPUT> f){
        // The result is e minus f, in that order.
        return (INPUT i) -> e.evaluate(i).doubleValue() - f.evaluate(i).doubleValue();
    }

    /**
     * Divide expression.
     * @param e
     * @param f
     * @param <INPUT>
     * @return
     */
    public static <INPUT> NumberExpression<INPUT> divide(NumberExpression<INPUT> e, NumberExpression<INPUT> f){
        // Floating-point division never throws ArithmeticException: 7/2 gives 3.5, 1/0 gives
        // Infinity and 0/0 gives NaN.
        return (INPUT i) -> e.evaluate(i).doubleValue() / f.evaluate(i).doubleValue();
    }

    /**
     * Multiply expression.
     * @param e
     * @param f
     * @param <INPUT>
     * @return
     */
    public static <INPUT> NumberExpression<INPUT> multiply(NumberExpression<INPUT> e, NumberExpression<INPUT> f){
        return (INPUT i) -> e.evaluate(i).doubleValue() * f.evaluate(i).doubleValue();
    }

    /**
     * Mod expression.
     * @param e
     * @param f
     * @param <INPUT>
     * @return
     */
    public static <INPUT> NumberExpression<INPUT> mod(NumberExpression<INPUT> e, NumberExpression<INPUT> f){
        // The remainder of Java doubles takes the sign of the dividend, so -7 mod 3 gives -1.0 and
        // 7 mod -3 gives 1.0. Any value mod 0 gives NaN.
        return (INPUT i) -> e.evaluate(i).doubleValue() % f.evaluate(i).doubleValue();
    }

    /**
     * Pow expression. Evaluates to e raised to the f power.
     * @param e
     * @param f
     * @param <INPUT>
     * @return
     */
    public static <INPUT> NumberExpression<INPUT> pow(NumberExpression<INPUT> e, NumberExpression<INPUT> f){
        // e is the base and f the exponent, so pow(2, 10) gives 1024.0. A negative base with a
        // fractional exponent gives NaN.
        return (INPUT i) -> Math.pow(e.evaluate(i).doubleValue(), f.evaluate(i).doubleValue());
    }

    /**
     * Atan2 expression.
     * @param e
     * @param f
     * @param <INPUT>
     * @return
     */
    public static <INPUT> NumberExpression<INPUT> atan2(NumberExpression<INPUT> e, NumberExpression<INPUT> f){
        // e is passed as the y coordinate and f as x, so atan2(1, 1) gives about 0.785 (pi/4).
        // Results lie between -pi and pi.
        return (INPUT i) -> Math.atan2(e.evaluate(i).doubleValue(), f.evaluate(i).doubleValue());
    }

    /**
     * Abs.
     * @param e
     * @param <INPUT>
     * @return
     */
    public static <INPUT> NumberExpression<INPUT> abs(NumberExpression<INPUT> e){
        return (INPUT i) -> Math.abs(e.evaluate(i).doubleValue());
    }

    /**
     * Exp.
     * @param e
     * @param <INPUT>
     * @return
     */
    public static <INPUT> NumberExpression<INPUT> exp(NumberExpression<INPUT> e){
        return (INPUT i) -> Math.exp(e.evaluate(i).doubleValue());
    }

    /**
     * Log.
     * @param e
     * @param <INPUT>
     * @return
     */
    public static <INPUT> NumberExpression<INPUT> log(NumberExpression<INPUT> e){
        // This is the natural logarithm: an input of 0 gives -Infinity and a negative input gives
        // NaN.
        return (INPUT i) -> Math.log(e.evaluate(i).doubleValue());
    }

    /**
     * Log 10.
     * @param e
     * @param <INPUT>
     * @return
     */
    public static <INPUT> NumberExpression<INPUT> log10(NumberExpression<INPUT> e){
        // log10(1000) gives 3.0, and the zero and negative cases behave as in log.
        return (INPUT i) -> Math.log10(e.evaluate(i).doubleValue());
    }

    /**
     * Sqrt.
     * @param e
     * @param <INPUT>
     * @return
     */
    public static <INPUT> NumberExpression<INPUT> sqrt(NumberExpression<INPUT> e){
        // A negative input gives NaN rather than an exception.
        return (INPUT i) -> Math.sqrt(e.evaluate(i).doubleValue());
    }

    /**
     * Sin.
     * @param e
     * @param <INPUT>
     * @return
     */
    public static <INPUT> NumberExpression<INPUT> sin(NumberExpression<INPUT> e){
        // The argument is taken in radians, so sin of pi/2 gives 1.0.
        return (INPUT i) -> Math.sin(e.evaluate(i).doubleValue());
    }

    /**
     * Cos.
     * @param e
     * @param <INPUT>
     * @return
     */
    public static <INPUT> NumberExpression<INPUT> cos(NumberExpression<INPUT> e){
        return (INPUT i) -> Math.cos(e.evaluate(i).doubleValue());
    }

    /**
     * Tan.
     * @param e
     * @param <INPUT>
     * @return
     */
    public static <INPUT> NumberExpression<INPUT> tan(NumberExpression<INPUT> e){
        return (INPUT i) -> Math.tan(e.evaluate(i).doubleValue());
    }

    /**
     * asin.
     * @param e
     * @param <INPUT>
     * @return
     */
    public static <INPUT> NumberExpression<INPUT> asin(NumberExpression<INPUT> e){
        // Inputs outside -1 to 1 give NaN. The result is in radians.
        return (INPUT i) -> Math.asin(e.evaluate(i).doubleValue());
    }

    /**
     * acos.
     * @param e
     * @param <INPUT>
     * @return
     */
    public static <INPUT> NumberExpression<INPUT> acos(NumberExpression<INPUT> e){
        // Inputs outside -1 to 1 give NaN, and results lie between 0 and pi.
        return (INPUT i) -> Math.acos(e.evaluate(i).doubleValue());
    }

    /**
     * atan.
     * @param e
     * @param <INPUT>
     * @return
     */
    public static <INPUT> NumberExpression<INPUT> atan(NumberExpression<INPUT> e){
        return (INPUT i) -> Math.atan(e.evaluate(i).doubleValue());
    }

    /**
     * sinh.
     * @param e
     * @param <INPUT>
     * @return
     */
    public static <INPUT> NumberExpression<INPUT> sinh(NumberExpression<INPUT> e){
        return (INPUT i) -> Math.sinh(e.evaluate(i).doubleValue());
    }

    /**
     * cosh.
     * @param e
     * @param <INPUT>
     * @return
     */
    public static <INPUT> NumberExpression<INPUT> cosh(NumberExpression<INPUT> e){
        return (INPUT i) -> Math.cosh(e.evaluate(i).doubleValue());
    }

    /**
     * tanh.
     * @param e
     * @param <INPUT>
     * @return
     */
    public static <INPUT> NumberExpression<INPUT> tanh(NumberExpression<INPUT> e){
        return (INPUT i) -> Math.tanh(e.evaluate(i).doubleValue());
    }

    /**
     * Returns the count of the input expression
     * @param e
     * @param <INPUT>
     * @param <OUTPUT>
     * @return
     */
    public static <INPUT, OUTPUT>NumberExpression<INPUT> count(Expression<INPUT, OUTPUT> e){
        // The inner expression is evaluated once per call, and the returned size is a boxed
        // Integer.
        return (INPUT i) ->  {
            OUTPUT inputExpression = e.evaluate(i);
            // The instanceof checks run in order and the first match wins. A null result matches
            // none of them and reaches the final throw.
            if (inputExpression instanceof Segment) {
                return ((Segment)inputExpression).size();
            } else if (inputExpression instanceof String) {
                // length() counts UTF-16 chars, so "abc" gives 3.
                return ((String)inputExpression).length();
            } else if (inputExpression instanceof TimeSeries) {
                // The long from count() is narrowed to int so this branch returns the same Integer
                // type as the others.
                return (int)((TimeSeries)inputExpression).count();
            } else if (inputExpression instanceof ObservationCollection) {
                return ((ObservationCollection)inputExpression).size();
            } else if (inputExpression instanceof List) {
                // The raw List type is used, so elements of any type, including nulls, are
                // counted.
                return ((List)inputExpression).size();
            } else {
                throw new TSRuntimeException("Must be of type Segment, String, TimeSeries, or ObservationCollection", new IllegalArgumentException());
            }
        };
    }

    /**
     * Returns the sum of the input expression. Input expression must be of type Segment, TimeSeries, ObservationCollection and contain doubles.
     * @param e
     * @param <INPUT>
     * @param <OUTPUT>
     * @return
     */
    public static <INPUT, OUTPUT>NumberExpression<INPUT> sum(Expression<INPUT, OUTPUT> e){
        // Each numeric aggregate below follows this shape: evaluate once, choose a branch by type,
        // extract each value as a double, then reduce.
        return (INPUT i) ->  {
            OUTPUT inputExpression = e.evaluate(i);
            // The catch wraps the whole dispatch. Any failure, including a non-numeric value or
            // the else-branch exception, is rethrown with the second message, and its original
            // cause is not attached.
            try {
                if (inputExpression instanceof Segment) {
                    // Each observation's value is cast to Number. An empty segment sums to 0.0,
                    // and values 1, 2 and 4 sum to 7.0.
                    return ((Segment<?>)inputExpression).stream().mapToDouble((observation) -> ((Number)observation.getValue()).doubleValue()).sum();
                } else if (inputExpression instanceof TimeSeries) {
                    // The time series is materialized into a collection first, then streamed like
                    // the other branches.
                    return ((TimeSeries<?>)inputExpression).materialize().stream().mapToDouble((observation) -> ((Number)observation.getValue()).doubleValue()).sum();
                } else if (inputExpression instanceof ObservationCollection) {
                    return ((ObservationCollection<?>)inputExpression).stream().mapToDouble((observation) -> ((Number)observation.getValue()).doubleValue()).sum();
                } else if (inputExpression instanceof List) {
                    // The unchecked cast only fails when elements are read. A non-Number element
                    // throws ClassCastException and a null element throws NullPointerException,
                    // and both are caught below.
                    return ((List<Number>)inputExpression).stream().mapToDouble((n) -> n.doubleValue()).sum();
                } else {
                    // This exception is caught by the surrounding catch, so callers see the later
                    // message instead.
                    throw new TSRuntimeException("Must be of type Segment, TimeSeries, or ObservationCollection", new IllegalArgumentException());
                }
            } catch (Exception exc) {
                throw new TSRuntimeException("Must be of type Segment, TimeSeries, or ObservationCollection and contain doubles", new IllegalArgumentException());
            }
        };
    }

    /**
     * This returns the arithmetic mean, so values 1, 2 and 4 give 7/3, about 2.333. An empty input
     * makes getAsDouble throw NoSuchElementException, which the catch turns into a
     * TSRuntimeException.
     */
    public static <INPUT, OUTPUT>NumberExpression<INPUT> avg(Expression<INPUT, OUTPUT> e){
        return (INPUT i) ->  {
            OUTPUT inputExpression = e.evaluate(i);
            try {
                if (inputExpression instanceof Segment) {
                    // The same cast and extraction as in sum apply to each observation's value.
                    return ((Segment<?>)inputExpression).stream().mapToDouble((observation) -> ((Number)observation.getValue()).doubleValue()).average().getAsDouble();
                } else if (inputExpression instanceof TimeSeries) {
                    return ((TimeSeries<?>)inputExpression).materialize().stream().mapToDouble((observation) -> ((Number)observation.getValue()).doubleValue()).average().getAsDouble();
                } else if (inputExpression instanceof ObservationCollection) {
                    return ((ObservationCollection<?>)inputExpression).stream().mapToDouble((observation) -> ((Number)observation.getValue()).doubleValue()).average().getAsDouble();
                } else if (inputExpression instanceof List) {
                    return ((List<Number>)inputExpression).stream().mapToDouble((n) -> n.doubleValue()).average().getAsDouble();
                } else {
                    throw new TSRuntimeException("Must be of type Segment, TimeSeries, or ObservationCollection", new IllegalArgumentException());
                }
            } catch (Exception exc) {
                throw new TSRuntimeException("Must be of type Segment, TimeSeries, or ObservationCollection and contain doubles", new IllegalArgumentException());
            }
        };

    }

    /**
     * Returns the largest value, so 3, 9 and 4 give 9.0. Empty input fails through getAsDouble and
     * the catch, and a NaN among the values makes the result NaN.
     */
    public static <INPUT, OUTPUT> NumberExpression<INPUT> max(Expression<INPUT, OUTPUT> e) {
        return (INPUT i) -> {
            OUTPUT inputExpression = e.evaluate(i);
            try {
                if (inputExpression instanceof Segment) {
                    return ((Segment<?>)inputExpression).stream().mapToDouble((observation) -> ((Number) observation.getValue()).doubleValue()).max().getAsDouble();
                } else if (inputExpression instanceof TimeSeries) {
                    // Materialization happens on every evaluation of this expression, not once per
                    // time series.
                    return ((TimeSeries<?>)inputExpression).materialize().stream().mapToDouble((observation) -> ((Number) observation.getValue()).doubleValue()).max().getAsDouble();
                } else if (inputExpression instanceof ObservationCollection) {
                    return ((ObservationCollection<?>)inputExpression).stream().mapToDouble((observation) -> ((Number) observation.getValue()).doubleValue()).max().getAsDouble();
                } else if (inputExpression instanceof List) {
                    return ((List<Number>) inputExpression).stream().mapToDouble((n) -> n.doubleValue()).max().getAsDouble();
                } else {
                    throw new TSRuntimeException("Must be of type Segment, TimeSeries, or ObservationCollection", new IllegalArgumentException());
                }
            } catch (Exception exc) {
                throw new TSRuntimeException("Must be of type Segment, TimeSeries, or ObservationCollection and contain doubles", new IllegalArgumentException());
            }
        };
    }

    /**
     * Returns the smallest value, so 3, 9 and 4 give 3.0. Empty input and NaN values behave as in
     * max.
     */
    public static <INPUT, OUTPUT> NumberExpression<INPUT> min(Expression<INPUT, OUTPUT> e) {
        return (INPUT i) -> {
            OUTPUT inputExpression = e.evaluate(i);
            try {
                if (inputExpression instanceof Segment) {
                    return ((Segment<?>)inputExpression).stream().mapToDouble((observation) -> ((Number) observation.getValue()).doubleValue()).min().getAsDouble();
                } else if (inputExpression instanceof TimeSeries) {
                    return ((TimeSeries<?>)inputExpression).materialize().stream().mapToDouble((observation) -> ((Number) observation.getValue()).doubleValue()).min().getAsDouble();
                } else if (inputExpression instanceof ObservationCollection) {
                    return ((ObservationCollection<?>)inputExpression).stream().mapToDouble((observation) -> ((Number) observation.getValue()).doubleValue()).min().getAsDouble();
                } else if (inputExpression instanceof List) {
                    return ((List<Number>) inputExpression).stream().mapToDouble((n) -> n.doubleValue()).min().getAsDouble();
                } else {
                    throw new TSRuntimeException("Must be of type Segment, TimeSeries, or ObservationCollection", new IllegalArgumentException());
                }
            } catch (Exception exc) {
                throw new TSRuntimeException("Must be of type Segment, TimeSeries, or ObservationCollection and contain doubles", new IllegalArgumentException());
            }
        };
    }

    /**
     * Uses the Commons Math StandardDeviation default, which is bias-corrected and divides by n-1.
     * For 2, 4, 4, 4, 5, 5, 7, 9 the mean is 5 and the squared deviations sum to 32, giving
     * sqrt(32/7), about 2.138.
     */
    public static <INPUT, OUTPUT>NumberExpression<INPUT> standardDeviation(Expression<INPUT, OUTPUT> e){
        return (INPUT i) ->  {
            OUTPUT inputExpression = e.evaluate(i);
            try {
                if (inputExpression instanceof Segment) {
                    // A fresh StandardDeviation is built for each evaluation, so no accumulated
                    // state carries over between inputs. An empty array gives NaN and a single
                    // value gives 0.0.
                    return new StandardDeviation().evaluate(((Segment<?>)inputExpression).stream().mapToDouble((observation) -> ((Number)observation.getValue()).doubleValue()).toArray());
                } else if (inputExpression instanceof TimeSeries) {
                    return new StandardDeviation().evaluate(((TimeSeries<?>)inputExpression).materialize().stream().mapToDouble((observation) -> ((Number)observation.getValue()).doubleValue()).toArray());
                } else if (inputExpression instanceof ObservationCollection) {
                    return new StandardDeviation().evaluate(((ObservationCollection<?>)inputExpression).stream().mapToDouble((observation) -> ((Number)observation.getValue()).doubleValue()).toArray());
                } else if (inputExpression instanceof List) {
                    return new StandardDeviation().evaluate(((List<Number>)inputExpression).stream().mapToDouble((n) -> n.doubleValue()).toArray());
                } else {
                    throw new TSRuntimeException("Must be of type Segment, TimeSeries, or ObservationCollection", new IllegalArgumentException());
                }
            } catch (Exception exc) {
                throw new TSRuntimeException("Must be of type Segment, TimeSeries, or ObservationCollection and contain doubles", new IllegalArgumentException());
            }
        };
    }

    /**
     * Uses the Commons Math Variance default, which is bias-corrected and divides by n-1. For 1, 2
     * and 3 the squared deviations from the mean 2 sum to 2, giving 2/2 = 1.0.
     */
    public static <INPUT, OUTPUT>NumberExpression<INPUT> variance(Expression<INPUT, OUTPUT> e){
        return (INPUT i) ->  {
            OUTPUT inputExpression = e.evaluate(i);
            try {
                if (inputExpression instanceof Segment) {
                    // A new Variance instance is used per evaluation. Empty input gives NaN rather
                    // than an exception, and one value gives 0.0.
                    return new Variance().evaluate(((Segment<?>)inputExpression).stream().mapToDouble((observation) -> ((Number)observation.getValue()).doubleValue()).toArray());
                } else if (inputExpression instanceof TimeSeries) {
                    return new Variance().evaluate(((TimeSeries<?>)inputExpression).materialize().stream().mapToDouble((observation) -> ((Number)observation.getValue()).doubleValue()).toArray());
                } else if (inputExpression instanceof ObservationCollection) {
                    return new Variance().evaluate(((ObservationCollection<?>)inputExpression).stream().mapToDouble((observation) -> ((Number)observation.getValue()).doubleValue()).toArray());
                } else if (inputExpression instanceof List) {
                    return new Variance().evaluate(((List<Number>)inputExpression).stream().mapToDouble((n) -> n.doubleValue()).toArray());
                } else {
                    throw new TSRuntimeException("Must be of type Segment, TimeSeries, or ObservationCollection", new IllegalArgumentException());
                }
            } catch (Exception exc) {
                // Any failure is reported with this message no matter which branch failed.
                throw new TSRuntimeException("Must be of type Segment, TimeSeries, or ObservationCollection and contain doubles", new IllegalArgumentException());
            }
        };

    }



}
