package com.ibm.research.time_series.transforms.utils.python;

/**
 * Represents an expression that start with an a INPUT and evaluates to a
 * String
 */
public interface StringExpression<INPUT> extends Expression<INPUT, String> {
}
