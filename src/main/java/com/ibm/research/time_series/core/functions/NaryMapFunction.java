/*
 * Serializable function that maps a list of values to one result.
 */
package com.ibm.research.time_series.core.functions;

import java.io.Serializable;
import java.util.List;

@FunctionalInterface
public interface NaryMapFunction<T, R> extends Serializable {
	R evaluate(List<T> values);
}
