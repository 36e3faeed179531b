package com.ibm.research.time_series.transforms.utils.python;

/**
 * A set of combinators for producing boolean expressions.
 */
public class BooleanExpressions {

    /**
     * Logical not.
     * @param e
     * @param <INPUT>
     * @return
     */
    public static <INPUT> BooleanExpression<INPUT> not_(BooleanExpression<INPUT> e) {
        return (INPUT i) -> !e.evaluate(i);
    }

    /**
     * Logical and.
     * @param e
     * @param f
     * @param <INPUT>
     * @return
     */
    public static <INPUT> BooleanExpression<INPUT> and_(BooleanExpression<INPUT> e, BooleanExpression<INPUT> f) {
        // Short-circuits: f is not evaluated when e is false.
        return (INPUT i) ->  e.evaluate(i) && f.evaluate(i);
    }

    /**
     * Logical or.
     * @param e
     * @param f
     * @param <INPUT>
     * @return
     */
    public static <INPUT> BooleanExpression<INPUT> or_(BooleanExpression<INPUT> e, BooleanExpression<INPUT> f) {
        // Short-circuits: f is not evaluated when e is true.
        return (INPUT i) ->  e.evaluate(i) || f.evaluate(i);
    }

    /**
     * Less than.
     * @param e
     * @param f
     * @param <INPUT>
     * @return
     */
    public static <INPUT> BooleanExpression<INPUT> lessThan(NumberExpression<INPUT> e, NumberExpression<INPUT> f){
        // Both sides are compared as doubles, so long values beyond 2^53 lose precision, and a NaN
        // on either side makes this and the comparisons below false.
        return (INPUT i) -> e.evaluate(i).doubleValue() < f.evaluate(i).doubleValue();
    }

    /**
     * Less than or equal.
     * @param e
     * @param f
     * @param <INPUT>
     * @return
     */
    public static <INPUT> BooleanExpression<INPUT> lessThanOrEqual(NumberExpression<INPUT> e, NumberExpression<INPUT> f){
        return (INPUT i) -> e.evaluate(i).doubleValue() <= f.evaluate(i).doubleValue();
    }

    /**
     * Greater than.
     * @param e
     * @param f
     * @param <INPUT>
     * @return
     */
    public static <INPUT> BooleanExpression<INPUT> greaterThan(NumberExpression<INPUT> e, NumberExpression<INPUT> f){
        return (INPUT i) -> e.evaluate(i).doubleValue() > f.evaluate(i).doubleValue();
    }

    /**
     * Greater than or equal.
     * @param e
     * @param f
     * @param <INPUT>
     * @return
     */
    public static <INPUT> BooleanExpression<INPUT> greaterThanOrEqual(NumberExpression<INPUT> e, NumberExpression<INPUT> f){
        return (INPUT i) -> e.evaluate(i).doubleValue() >= f.evaluate(i).doubleValue();
    }

    /**
     * Is divisible by. Checks if e is evenly divisible by f.
     * @param e
     * @param f
     * @param <INPUT>
     * @return
     */
    public static <INPUT> BooleanExpression<INPUT> divisibleBy(NumberExpression<INPUT> e, NumberExpression<INPUT> f){
        // Uses the floating-point remainder, so 7.5 is divisible by 2.5, but 10 is not divisible
        // by 4 because the remainder is 2.0. A zero divisor yields NaN, which gives false.
        return (INPUT i) -> e.evaluate(i).doubleValue() % f.evaluate(i).doubleValue() == 0.0;
    }

    /**
     * Contains. True if the string of e contains the string of f.
     * @param e
     * @param f
     * @param <INPUT>
     * @return
     */
    public static <INPUT> BooleanExpression<INPUT> contains(StringExpression<INPUT> e, StringExpression<INPUT> f){
        // A null string from either side throws NullPointerException at evaluation. The same holds
        // for startsWith, endsWith and matches.
        return (INPUT i) -> e.evaluate(i).contains(f.evaluate(i));
    }

    /**
     * Starts with. True if the string of e starts with the string of f.
     * @param e
     * @param f
     * @param <INPUT>
     * @return
     */
    public static <INPUT> BooleanExpression<INPUT> startsWith(StringExpression<INPUT> e, StringExpression<INPUT> f){
        return (INPUT i) -> e.evaluate(i).startsWith(f.evaluate(i));
    }

    /**
     * Ends with. True if the string of e ends with the string of f.
     * @param e
     * @param f
     * @param <INPUT>
     * @return
     */
    public static <INPUT> BooleanExpression<INPUT> endsWith(StringExpression<INPUT> e, StringExpression<INPUT> f){
        return (INPUT i) -> e.evaluate(i).endsWith(f.evaluate(i));
    }

    /**
     * Matches. True if the string of e matches the regular expression of f.
     * @param e
     * @param f
     * @param <INPUT>
     * @return
     */
    public static <INPUT> BooleanExpression<INPUT> matches(StringExpression<INPUT> e, StringExpression<INPUT> f){
        // f is a regular expression that must match the whole string, not just a substring, and it
        // is compiled again on every evaluation.
        return (INPUT i) -> e.evaluate(i).matches(f.evaluate(i));
    }

    /**
     * Evaluates the two expressions and returns true if they evaluate to values that are simply equal using the equals method
     * @param e
     * @param f
     * @param <INPUT>
     * @param <OUTPUT>
     * @return
     */
    public static <INPUT, OUTPUT> BooleanExpression<INPUT> equals(Expression<INPUT, OUTPUT> e, Expression<INPUT, OUTPUT> f){
        return (INPUT i) ->  {
            OUTPUT eR = e.evaluate(i);
            OUTPUT fR = f.evaluate(i);
            // Equality follows the equals of e's result, so Integer 1 and Double 1.0 are not
            // equal. A null result from e throws.
            return e.evaluate(i).equals(f.evaluate(i));
        };
    }
}
