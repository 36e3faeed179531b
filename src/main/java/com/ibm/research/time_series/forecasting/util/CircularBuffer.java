package com.ibm.research.time_series.forecasting.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A fixed length buffer of doubles addressed by any integer index, taken modulo the length, so
 * running sample counters can be used as indexes.
 */
public class CircularBuffer implements Serializable, Cloneable {
	private static final long serialVersionUID = -5346640371498406373L;

	private double[] values;
	private final double initialValue;

	/**
	 * @param size the number of values held
	 * @param initialValue the value of every slot after creation and {@link #clear()}
	 */
	public CircularBuffer(int size, double initialValue) {
		if (size <= 0)
			throw new IllegalArgumentException("buffer size must be positive: " + size);
		this.values = new double[size];
		this.initialValue = initialValue;
		Arrays.fill(values, initialValue);
	}

	/**
	 * @param values the initial values, copied; index i holds values[i]
	 */
	public CircularBuffer(double[] values) {
		this.values = values.clone();
		this.initialValue = 0.0;
	}

	private int position(int index) {
		return Math.floorMod(index, values.length);
	}

	public double getValue(int index) {
		return values[position(index)];
	}

	public void setValue(int index, double value) {
		values[position(index)] = value;
	}

	public int getLength() {
		return values.length;
	}

	/**
	 * @return a copy of the values, slot 0 first
	 */
	public double[] getValues() {
		return values.clone();
	}

	/**
	 * @return the mean over all slots
	 */
	public double average() {
		double sum = 0;
		for (double v : values)
			sum += v;
		return sum / values.length;
	}

	/**
	 * Sets every slot back to the initial value.
	 */
	public void clear() {
		Arrays.fill(values, initialValue);
	}

	/**
	 * Scales the values so that their average is 1 (multiplicative seasonal factors). Nothing is
	 * done when the average is 0 or not finite.
	 */
	public void normalizeAverage() {
		double avg = average();
		if (avg == 0 || Double.isNaN(avg) || Double.isInfinite(avg))
			return;
		for (int i = 0; i < values.length; i++)
			values[i] /= avg;
	}

	/**
	 * Shifts the values so that they sum to 0 (additive seasonal terms).
	 */
	public void normalizeSum() {
		double avg = average();
		if (Double.isNaN(avg) || Double.isInfinite(avg))
			return;
		for (int i = 0; i < values.length; i++)
			values[i] -= avg;
	}

	@Override
	public CircularBuffer clone() {
		try {
			CircularBuffer clone = (CircularBuffer) super.clone();
			clone.values = values.clone();
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	@Override
	public int hashCode() {
		return 31 * Arrays.hashCode(values) + Double.hashCode(initialValue);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		CircularBuffer other = (CircularBuffer) obj;
		return Arrays.equals(values, other.values)
				&& Double.doubleToLongBits(initialValue) == Double.doubleToLongBits(other.initialValue);
	}

	@Override
	public String toString() {
		return Arrays.toString(values);
	}
}
