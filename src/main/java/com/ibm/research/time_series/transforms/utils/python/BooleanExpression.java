package com.ibm.research.time_series.transforms.utils.python;

/**
 * Represents an expression that start with an a INPUT and evaluates to a
 * Boolean
 */
public interface BooleanExpression<INPUT> extends Expression<INPUT, Boolean> {
}
