package com.ibm.research.time_series.core.transform;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.AnnotationSet;
import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A unary transform operates on a single time series and returns a new time
 * series. The transform can compute an arbitrary transform that is continuing
 * on the lazy materialization calls.
 */
public abstract class UnaryTransform<IN, OUT> extends Transform implements AnnotationSet, Serializable, Cloneable {

	private static final long serialVersionUID = -3535936845228864348L;

	/**
	 * Stays null until setOperationOn is called.
	 */
	protected TimeSeries<IN> timeSeries;

	private Map<String, Serializable> annotations = null;

	/**
	 * Evaluates this transform between the given time ticks.
	 * @param from  where to start
	 * @param to    where to end
	 * @return  the ObsCollection for the result.
	 */
	public abstract ObservationCollection<OUT> evaluate(long from, long to, boolean inclusive);

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone is shallow, so a clone shares this instance's time series and annotation
		// map.
		return super.clone();
	}

	public void setOperationOn(TimeSeries<IN> timeSeries) {
		this.timeSeries = timeSeries;
	}

	public void setAnnotations(Map<String,Serializable> annots) {
		// Keeps the given map itself, so later changes to it are seen here.
		annotations = annots;
	}

	public TimeSeries<IN> getTimeSeries() {
		return timeSeries;
	}

	@Override
	public <T extends Serializable >T getAnnotationOrDefault(String name, T defaultVal ) {
		// Returns the default when no map was set or the key is absent. A key mapped to null
		// returns null, not the default.
		if (annotations == null || !annotations.containsKey(name)) return defaultVal;
		// Unchecked cast: a value of another type fails at the caller's assignment, not here.
		return (T) annotations.get(name);
	}

	@Override
	public boolean annotationsExist() {
		if (annotations != null && annotations.size() != 0 ) return true; 
		return false;
	}

	@Override
	public <T extends Serializable>T getAnnotation(String name) {
		// Throws only when no map was set. A missing key in an existing map returns null.
		if (annotations == null ) throw new TSRuntimeException("no annotations exist for the given key");
		return (T) annotations.get(name);
	}

	@Override
	public Set<String> getAnnotationKeys() {
		// Requires annotations to have been set first. Otherwise the null map is dereferenced.
		return annotations.keySet();
	}

	public Map<String, String> getAnnotationDescriptions() {
		// Returns a new empty map on every call.
		return new HashMap<String, String>();
	}
}
