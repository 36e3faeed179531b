/*
 * Wraps a list of values as a hierarchical field whose coarser levels are built by windowed
 * summarizing. Public construction starts at level 1. encode climbs one level at a time, cutting
 * the current list into consecutive windows of windowSize, reducing each window with the
 * summarizer and then the transformer, and wrapping the result in a new instance labelled with the
 * target level. The same Parameters object is passed to every encoded instance, and its numLevels
 * sizes the field's type.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel.fields;

import com.ibm.research.time_series.ml.clustering.lattice.datamodel.types.IHierarchicalType;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.types.SimpleTimeSeriesType;

import java.util.ArrayList;
import java.util.List;

public class SimpleTimeSeries<T> extends AbstractHierarchicalField<List<T>> {

	private static final long serialVersionUID = 8444518893211136369L;

	private SimpleTimeSeries$Parameters<T> parameters = null;

	private IHierarchicalType type;

	@Override
	public IHierarchicalType getFieldType() {
		return this.type;
	}

	public SimpleTimeSeries(List<T> value, SimpleTimeSeries$Parameters<T> parameters) {
		this(value, parameters, 1);
	}

	private SimpleTimeSeries(List<T> value, SimpleTimeSeries$Parameters<T> parameters, int currentLevel) {
		super(value, currentLevel);
		this.parameters = parameters;
		// Each instance gets its own type object, sized from the parameters.
		this.type = new SimpleTimeSeriesType(parameters.numLevels);

	}

	@Override
	public SimpleTimeSeries<T> encode(int level) {
		// If level is not above the current level, the loop runs zero times and the same list
		// comes back under the new level label.
		int curlev = this.currentLevel;
		List<T> newval = this.value;
		// For now, we do one level's encoding at a time
		for (int l = curlev + 1; l <= level; l++) {
			List<T> tmpval = new ArrayList<T>();
			// windowSize must be positive for i to advance. The last window may be short: 10 items
			// with windowSize 3 give windows of 3, 3, 3 and 1, so the next level has 4 values.
			for (int i = 0; i < newval.size(); i += this.parameters.windowSize) {
				List<T> tobesummarized = new ArrayList<T>();
				int stopat = Math.min(i + this.parameters.windowSize, newval.size());
				for (int j = i; j < stopat; j++)
					tobesummarized.add(newval.get(j));
				// TODO: We assume the summarizer and transformer handle all the "levels"
				// since we only do encoding one level at a time.
				T summarized = this.parameters.summarizer.apply(tobesummarized, l);
				// The transformer sees the summarized value and the level being built, l, not the
				// final target level.
				T transformed = this.parameters.transformer.apply(summarized, l);
				tmpval.add(transformed);
			}
			newval = tmpval;
		}
		SimpleTimeSeries<T> ret = new SimpleTimeSeries<T>(newval, this.parameters, level);
		return ret;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		else if (this == obj)
			return true;
		else if (!(obj instanceof SimpleTimeSeries))
			return false;
		else {
			@SuppressWarnings("unchecked")
			SimpleTimeSeries<T> ref = (SimpleTimeSeries<T>) obj;
			// Equality and the hash use only the list contents, so level and parameters are
			// ignored and two encodings that yield equal lists compare equal.
			return this.value.equals(ref.value);
		}
	}

	@Override
	public int hashCode() {
		return this.value.hashCode();
	}

}
