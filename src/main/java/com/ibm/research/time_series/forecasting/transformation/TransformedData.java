package com.ibm.research.time_series.forecasting.transformation;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Time and value pairs produced by a transform, in time order.
 */
public class TransformedData implements Serializable {
	private static final long serialVersionUID = -6283401948624567412L;

	public long[] times;
	public double[] values;

	public TransformedData(long time, double value) {
		this(new long[] { time }, new double[] { value });
	}

	public TransformedData(long[] times, double[] values) {
		if (times.length != values.length)
			throw new IllegalArgumentException("times and values must have the same length");
		this.times = times;
		this.values = values;
	}

	/**
	 * @return the pairs of this and the other data in time order; where both hold a time, the
	 *         other's value is kept, since it was produced later
	 */
	public TransformedData merge(TransformedData other) {
		if (other == null)
			return this;
		Map<Long, Double> merged = new TreeMap<>();
		for (int i = 0; i < times.length; i++)
			merged.put(times[i], values[i]);
		for (int i = 0; i < other.times.length; i++)
			merged.put(other.times[i], other.values[i]);
		long[] t = new long[merged.size()];
		double[] v = new double[merged.size()];
		int i = 0;
		for (Map.Entry<Long, Double> e : merged.entrySet()) {
			t[i] = e.getKey();
			v[i++] = e.getValue();
		}
		return new TransformedData(t, v);
	}

	@Override
	public String toString() {
		return "TransformedData [times=" + Arrays.toString(times) + ", values=" + Arrays.toString(values) + "]";
	}
}
