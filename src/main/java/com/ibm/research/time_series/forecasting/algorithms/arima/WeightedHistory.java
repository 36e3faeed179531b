package com.ibm.research.time_series.forecasting.algorithms.arima;

import com.ibm.research.time_series.forecasting.util.CircularBuffer;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Holds the last historyLength values in a circular buffer addressed by the running data count,
 * with one weight per slot.
 */
public class WeightedHistory implements Serializable, Cloneable {

	private static final long serialVersionUID = -337243175463152742L;

	protected double[] weights = null;
	CircularBuffer history = null;
	int historyLength = 0;
	/**
	 * Index of the most recent value in the buffer. Each append increments it, so the newest value
	 * sits at dataCount, the one before at dataCount - 1.
	 */
	int dataCount = 0x00;

	public WeightedHistory(int historyLength) {
		// Initialize the AR vector
		history = new CircularBuffer(historyLength, Double.NaN);
		this.historyLength = historyLength;
	}

	/**
	 * No buffer and length 0. Appends only count, and isInitialized is always true.
	 */
	public WeightedHistory() {
		this.weights = null;
	}

	/**
	 * Make a copy of this instance. The history buffer is copied, the weights
	 * are shared. This copy will not be reset.
	 */
	@Override
	public WeightedHistory clone() {
		try {
			// The buffer is copied, while weights and the counters are taken as they stand.
			WeightedHistory newInstance = (WeightedHistory) super.clone();
			if (null != history) {
				newInstance.history = history.clone();
			}
			return newInstance;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	// ------------------------------
	// Accessors
	// ------------------------------

	public double[] getWeights() {
		return weights;
	}

	public int getHistoryLength() {
		return historyLength;
	}

	public CircularBuffer getHistory() {
		return history;
	}

	public int getDataCount() {
		return dataCount;
	}

	// ------------------------------
	// Operations
	// ------------------------------

	/**
	 * Clear all previous data history. Does not clear the coefficients
	 */
	public void reset() {
		// Buffer contents stay in place. isInitialized is false again until historyLength more
		// values have been appended.
		dataCount = 0;
	}

	/**
	 * Returns the weighted sum of all the data at the given time
	 * 
	 * @param mean
	 *            the value subtracted from each historical value
	 * 
	 * @return the weighted sum of the given data, or {@code Double.NaN} if a
	 *         historical value is NaN or infinite
	 */
	public double getWeightedSum(double mean) {
		double weightedSum = 0.0;
		// weights[0] pairs with the newest value and weights[i] with the value i steps back.
		// Example, length 2 and dataCount 7: w0*(v7-mean) + w1*(v6-mean).
		for (int i = 0, histIndex = dataCount; i < historyLength; ++i, --histIndex) {
			double arterm = history.getValue(histIndex);
			if (Double.isNaN(arterm) || Double.isInfinite(arterm)) {
				return Double.NaN;
			}
			weightedSum += (arterm - mean) * weights[i];
		}

		return weightedSum;
	}

	/**
	 * Appends the given value to the history and increments the time step
	 * 
	 * @param val
	 *            the value to append
	 */
	public void append(double val) {
		// The count is incremented before storing, so the first value lands at index 1.
		++dataCount;
		if (historyLength > 0) {
			history.setValue(dataCount, val);
		}
	}

	/**
	 * Change the weights for this vector
	 * 
	 * @param newWeights
	 *            the new weights, or {@code null} to clear them
	 */
	public void setWeights(double[] newWeights) {

		// Get the new length
		final int newWeightCount = (null == newWeights) ? 0 : newWeights.length;

		if (0 == newWeightCount) {
			this.weights = null;
		} else {

			// If the weight count has changed, resize our array
			if (newWeightCount != historyLength) {

				// Create an expected-size buffer
				CircularBuffer newBuffer = new CircularBuffer(newWeightCount, Double.NaN);

				// Copy values into the new one
				if (null != history) {
					for (int i = 0; i < Math.min(newWeightCount, historyLength); ++i) {
						int oldIndex = dataCount - i;
						double val = history.getValue(oldIndex);
						newBuffer.setValue(oldIndex, val);
					}
				}
				history = newBuffer;
			}

			// Record the coefficients we've been given
			this.weights = new double[newWeightCount];
			System.arraycopy(newWeights, 0, this.weights, 0, newWeightCount);
		}

		// Record the new length
		historyLength = newWeightCount;
	}

	public boolean isInitialized() {
		// A zero-length history is always initialized. Otherwise weights are required, plus at
		// least historyLength appends since the last reset.
		if ((0 == historyLength) || (null != weights && null != history && dataCount >= historyLength)) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("WeightedHistory [weights=");
		builder.append(Arrays.toString(weights));
		builder.append(", history=");
		builder.append(history);
		builder.append(", historyLength=");
		builder.append(historyLength);
		builder.append(", dataCount=");
		builder.append(dataCount);
		builder.append("]");
		return builder.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + dataCount;
		result = prime * result + ((history == null) ? 0 : history.hashCode());
		result = prime * result + historyLength;
		result = prime * result + Arrays.hashCode(weights);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof WeightedHistory)) {
			return false;
		}
		WeightedHistory other = (WeightedHistory) obj;
		if (dataCount != other.dataCount) {
			return false;
		}
		if (history == null) {
			if (other.history != null) {
				return false;
			}
		} else if (!history.equals(other.history)) {
			return false;
		}
		if (historyLength != other.historyLength) {
			return false;
		}
		if (!Arrays.equals(weights, other.weights)) {
			return false;
		}
		return true;
	}

}
