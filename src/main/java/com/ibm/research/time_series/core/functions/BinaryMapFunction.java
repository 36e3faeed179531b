/*
 * Serializable function from two inputs to one result, usable as a lambda.
 */
package com.ibm.research.time_series.core.functions;

import java.io.Serializable;

@FunctionalInterface
public interface BinaryMapFunction<A, B, C> extends Serializable {
	C evaluate(A a, B b);
}
