package com.ibm.research.time_series.core.utils;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Basic implementation of the AnnotationSet where the data are stored in a simple
 * map from String to Serializable objects
 */
public class SimpleAnnotationSet implements AnnotationSet {

	private static final long serialVersionUID = 771408123989025192L;
	
	/**
	 * Underlying map that holds the annotations 
	 */
	private Map<String, Serializable> annotationMap;
	
	/**
	 * Constructs a SimpleAnnotationSet from a Map of String annotation keys
	 * to a collection of Serializable annotation values
	 * @param annotationMap a map containing the annotations
	 */
	public SimpleAnnotationSet(Map<String, Serializable> annotationMap) {
		// The map is kept as given, not copied, so later changes to it by the caller show through.
		// A null map is accepted.
		this.annotationMap = annotationMap;
	}

	@Override
	public boolean annotationsExist() {
		return annotationMap != null && annotationMap.size()!=0;
	}

	@Override
	public <T extends Serializable> T getAnnotation(String key) {
		// Only a null map throws. A key missing from a non-null map returns null.
		if(annotationMap!=null)
			return (T) annotationMap.get(key);
		else 
			throw new TSRuntimeException("no annotations exist for the given key");
	}

	@Override
	public <T extends Serializable> T getAnnotationOrDefault(String key, 
			T defaultValue) {
		// containsKey is checked so that a key explicitly mapped to null returns null rather than
		// the default.
		if(annotationMap!=null && annotationMap.containsKey(key))
			return (T) annotationMap.get(key);
		else return defaultValue;
	}
	@Override
	public Set<String> getAnnotationKeys() {
		if(annotationMap==null)
			return Collections.emptySet();
		return annotationMap.keySet();
	}
}
