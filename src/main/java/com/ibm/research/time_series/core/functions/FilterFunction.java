/*
 * Serializable predicate; the segmentations use it to choose which marker segments count.
 */
package com.ibm.research.time_series.core.functions;

import java.io.Serializable;

@FunctionalInterface
public interface FilterFunction<T> extends Serializable {
	boolean evaluate(T t);
}
