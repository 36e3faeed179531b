/*
 * Holds a root input series, a list of further series of the same type and an optional annotation
 * map for a transform whose evaluate is left to subclasses. setOperationOn is the only place the
 * inputs are set, so both stay null until it is called. Annotation lookups treat a null map as
 * having no annotations.
 */
package com.ibm.research.time_series.core.transform;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.AnnotationSet;
import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A transform that computes a new series from a root series and a list of other series, lazily over the requested range.
 */
public abstract class NaryTransform<IN, OUT> extends Transform implements AnnotationSet, Cloneable {
	private static final long serialVersionUID = -2478236170564312208L;
	protected TimeSeries<IN> timeSeriesRoot;
	protected List<TimeSeries<IN>> timeSeriesTail;
	private Map<String, Serializable> annotations = null;

	public abstract ObservationCollection<OUT> evaluate(long from, long to, boolean inclusive);

	public void setOperationOn(TimeSeries<IN> root, List<TimeSeries<IN>> tail) {
		this.timeSeriesRoot = root;
		// The list is stored as given, not copied, so later changes the caller makes to it show
		// through getTimeSeriesTail.
		this.timeSeriesTail = tail;
	}

	public TimeSeries<IN> getTimeSeriesRoot() {
		return timeSeriesRoot;
	}

	public List<TimeSeries<IN>> getTimeSeriesTail() {
		return timeSeriesTail;
	}

	public void setAnnotations(Map<String, Serializable> annotations) {
		this.annotations = annotations;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so the clone shares the root series, the same tail
		// list and the same annotation map.
		return super.clone();
	}

	@Override
	public boolean annotationsExist() {
		return annotations != null && !annotations.isEmpty();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends Serializable> T getAnnotation(String name) {
		// Only a null map throws; with a map present, a missing key returns null, as Map.get does.
		if (annotations == null) throw new TSRuntimeException("no annotations exist for the given key");
		return (T) annotations.get(name);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends Serializable> T getAnnotationOrDefault(String name, T defaultValue) {
		// Checking containsKey first means a key mapped to null returns null rather than the
		// default.
		if (annotations == null || !annotations.containsKey(name)) return defaultValue;
		return (T) annotations.get(name);
	}

	@Override
	public Set<String> getAnnotationKeys() {
		// With a map, this is the map's live key view, so later changes to that map show through
		// it.
		return annotations == null ? new HashSet<>() : annotations.keySet();
	}
}
