/*
 * Holds a growing array of doubles. Each append builds a fresh array and copies the old contents
 * and the new values into it, so an array returned earlier keeps its old contents. Cloning gives
 * the copy its own array.
 */
package com.ibm.research.time_series.forecasting.algorithms.internal;

import java.io.Serializable;

public class DataBuffer implements Serializable, Cloneable {
	private static final long serialVersionUID = -2186559487356564468L;

	protected double[] data;

	/**
	 * A null buffer or null values count as length zero. For example, data [1,2] with values (3)
	 * gives [1,2,3].
	 */
	public double[] append(double... values) {
		int dataLength = data == null ? 0 : data.length;
		int valuesLength = values == null ? 0 : values.length;
		int newLength = dataLength + valuesLength;
		double[] newData = new double[newLength];

		if (data != null)
			System.arraycopy(data, 0, newData, 0, data.length);
		if (values != null)
			System.arraycopy(values, 0, newData, dataLength, valuesLength);
		data = newData;

		return data;
	}

	public int size() {
		return data == null ? 0 : data.length;
	}

	/**
	 * Returns the live internal array, or null before the first append.
	 */
	public double[] getBuffer() {
		return data;
	}

	@Override
	public DataBuffer clone() {
		DataBuffer clone = null;
		try {
			clone = (DataBuffer) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
		// give the clone its own copy of the data array
		if (this.data != null) {
			clone.data = this.data.clone();
		}
		return clone;
	}
}
