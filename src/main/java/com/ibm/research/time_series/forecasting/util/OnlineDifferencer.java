package com.ibm.research.time_series.forecasting.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Differences a stream of values to a given order, and maps a differenced forecast of the next
 * value back to the original scale.
 */
public class OnlineDifferencer implements Serializable, Cloneable {
	private static final long serialVersionUID = -1392314346005580346L;

	private final int order;
	/** The last order values, oldest first. */
	private double[] history;
	private int count = 0;
	/** (-1)^k * binomial(order, k) for k = 0..order. */
	private final double[] coefficients;

	public OnlineDifferencer(int order) {
		if (order < 0)
			throw new IllegalArgumentException("difference order must not be negative: " + order);
		this.order = order;
		this.history = new double[order];
		this.coefficients = new double[order + 1];
		double c = 1;
		for (int k = 0; k <= order; k++) {
			coefficients[k] = ((k & 1) == 0) ? c : -c;
			c = c * (order - k) / (k + 1);
		}
	}

	public int getOrder() {
		return order;
	}

	/**
	 * @return true once order values have been seen, so that differences are defined
	 */
	public boolean isInitialized() {
		return count >= order;
	}

	/**
	 * @return the difference of the given order ending at value, or NaN while fewer than order
	 *         values precede it
	 */
	public double difference(double value) {
		double result;
		if (count < order) {
			result = Double.NaN;
		} else {
			result = coefficients[0] * value;
			for (int k = 1; k <= order; k++)
				result += coefficients[k] * history[order - k];
		}
		if (order > 0) {
			System.arraycopy(history, 1, history, 0, order - 1);
			history[order - 1] = value;
		}
		count++;
		return result;
	}

	/**
	 * @param diffValue a differenced value of the next sample
	 * @return the sample that has this difference, given the values seen so far
	 */
	public double undifference(double diffValue) {
		double result = diffValue;
		for (int k = 1; k <= order; k++)
			result -= coefficients[k] * history[order - k];
		return result;
	}

	public void reset() {
		count = 0;
		Arrays.fill(history, 0);
	}

	@Override
	public OnlineDifferencer clone() {
		try {
			OnlineDifferencer clone = (OnlineDifferencer) super.clone();
			clone.history = history.clone();
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	@Override
	public int hashCode() {
		return 31 * (31 * order + count) + Arrays.hashCode(history);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		OnlineDifferencer o = (OnlineDifferencer) obj;
		return order == o.order && count == o.count && Arrays.equals(history, o.history);
	}
}
