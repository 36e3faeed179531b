package com.ibm.research.time_series.transforms.utils.python;

import com.ibm.research.time_series.core.functions.FilterFunction;

import java.util.List;
import java.util.Map;

/**
 * A set of combinators for common python expressions.
 */
public class Expressions {
    /**
     * The identity expression.
     */
    public static <INPUT> Expression<INPUT, INPUT> id(){
        return (INPUT i) -> i;
    }

    /**
     * An Expression that lifts items from list.
     * @param i
     * @param <INPUT>
     * @return
     */
    public static <INPUT>  Expression<List<INPUT>, INPUT> idIndex(int i){
        // Throws IndexOutOfBoundsException when i is outside the list.
        return (List<INPUT> list) -> list.get(i);
    }

    /**
     * Lift items from a map.
     * @param key
     * @return
     */
    public static Expression<Map<Object, Object>, Object> idAttr(String key){
        return (Map<Object, Object> r) -> r.get(key);
    }

    /**
     * Create a filter function from a boolean expression.
     * @param expression
     * @param <T>
     * @return
     */
    public static <T> FilterFunction<T> toFilterFunction(BooleanExpression<T> expression) {
        return expression::evaluate;
    }

    /**
     * If then else expression.
     * @param expr
     * @param eTrue
     * @param eFalse
     * @param <IN>
     * @param <OUT>
     * @return
     */
    public static <IN, OUT> Expression<IN, OUT> ifThenElse(BooleanExpression<IN> expr, Expression<IN, OUT> eTrue, Expression<IN, OUT> eFalse) {
        return (IN input) -> {
            if (expr.evaluate(input)) {
                return eTrue.evaluate(input);
            } else {
                return eFalse.evaluate(input);
            }
        };
    }

    /**
     * If then expression.
     * @param expr
     * @param eTrue
     * @param <IN>
     * @param <OUT>
     * @return
     */
    public static <IN, OUT> Expression<IN, OUT> ifThen(BooleanExpression<IN> expr, Expression<IN, OUT> eTrue) {
        // The else branch yields null, which matchCase treats as no match, so ifThen expressions
        // can serve as its cases.
        return ifThenElse(expr, eTrue, (IN i) -> null);
    }

    /**
     * An expression that evaluates a sequence of expressions, returning the first non-null result.
     * If none is non-null, it returns the result of the default expression.
     * @param list
     * @param defaultExpr
     * @param <IN>
     * @param <OUT>
     * @return
     */
    public static <IN, OUT> Expression<IN, OUT> matchCase(List<Expression<IN, OUT>> list, Expression<IN, OUT> defaultExpr) {
        return (IN input) -> {
            // Cases run in list order and stop at the first non-null result. The default is
            // evaluated only when no case matches. An empty list returns the
            // default's result, which may itself be null.
            return list.stream().map((expr) -> expr.evaluate(input)).filter((out) -> out != null).findFirst().orElseGet(() -> defaultExpr.evaluate(input));
        };
    }
}
