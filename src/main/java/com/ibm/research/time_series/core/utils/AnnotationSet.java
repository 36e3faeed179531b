/*
 * Read access to named Serializable annotations: test whether any exist, fetch one by key with or
 * without a fallback, and list the keys.
 */
package com.ibm.research.time_series.core.utils;

import java.io.Serializable;
import java.util.Set;

public interface AnnotationSet extends Serializable {
	boolean annotationsExist();

	<T extends Serializable> T getAnnotation(String key);

	<T extends Serializable> T getAnnotationOrDefault(String key, T defaultVal);

	Set<String> getAnnotationKeys();
}
