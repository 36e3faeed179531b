/*
 * Pairs a parameter name with a double value. DoubleSearchSpace produces these, and the grid
 * optimizer stores them in candidate maps keyed by name.
 */
package com.ibm.research.time_series.forecasting.util.optimizer.grid;

/**
 * A double valued parameter, identified by a {@link String name} and a double {@link #value}.
 */
public class DoubleParameter implements IParameter {

	public DoubleParameter(String name, double value) {
		this.name = name;
		this.value = value;
	}

	private String name;
	private double value;

	@Override
	public String getName() {
		return name;
	}

	public double getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "DoubleParameter [name=" + name + ", value=" + value + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		long temp;
		// Hashes the raw bit pattern of the value, as equals compares it below, so NaN matches NaN
		// while 0.0 and -0.0 differ.
		temp = Double.doubleToLongBits(value);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Because this uses instanceof, a subclass instance with the same name and value compares
		// equal.
		if (!(obj instanceof DoubleParameter)) {
			return false;
		}
		DoubleParameter other = (DoubleParameter) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (Double.doubleToLongBits(value) != Double.doubleToLongBits(other.value))
			return false;
		return true;
	}

}
