package com.ibm.research.time_series.transforms.utils.python;

/**
 * Represents an expression that start with an a INPUT and evaluates to a
 * Number
 */
public interface NumberExpression<INPUT> extends Expression<INPUT, Number> {
}
