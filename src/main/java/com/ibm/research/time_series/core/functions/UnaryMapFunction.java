/*
 * Serializable one-argument function, used here as a grouping key and as a value serializer.
 */
package com.ibm.research.time_series.core.functions;

import java.io.Serializable;

@FunctionalInterface
public interface UnaryMapFunction<A, B> extends Serializable {
	B evaluate(A a);
}
