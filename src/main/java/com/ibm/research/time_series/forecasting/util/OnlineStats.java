/*
 * Tracks count, mean, sum of squared deviations, minimum and maximum of a stream in one pass. The
 * mean and the squared deviations are updated per sample rather than kept as raw sums of squares.
 * A NaN sample returns at once and changes no field. Variance and standard deviation are derived
 * from the count and m2 when asked.
 */
package com.ibm.research.time_series.forecasting.util;

import java.io.Serializable;

/**
 * Running mean, variance, minimum and maximum (Welford's method). NaN samples are ignored.
 */
public class OnlineStats implements Serializable, Cloneable {
	private static final long serialVersionUID = -4110416245452796398L;

	private int sampleCount = 0;
	private double mean = 0;
	/**
	 * m2 is the sum of squared deviations from the current mean.
	 */
	private double m2 = 0;
	private double minimum = Double.NaN;
	private double maximum = Double.NaN;

	public void addSample(double value) {
		if (Double.isNaN(value))
			return;
		sampleCount++;
		// delta uses the old mean and the last factor uses the new one. For samples 2 then 4:
		// after the first sample, mean is 2 and m2 is 0. The second gives delta 2, mean 3 and m2 =
		// 2·1 = 2, so the variance is 2/1 = 2.
		double delta = value - mean;
		mean += delta / sampleCount;
		m2 += delta * (value - mean);
		// Math.min and Math.max return NaN when either side is NaN, so the first sample must
		// replace the NaN start values directly.
		if (sampleCount == 1) {
			minimum = value;
			maximum = value;
		} else {
			minimum = Math.min(minimum, value);
			maximum = Math.max(maximum, value);
		}
	}

	public void addSamples(double... values) {
		for (double v : values)
			addSample(v);
	}

	/**
	 * @return the mean, NaN before any sample
	 */
	public double getMean() {
		// The mean field is 0 before any sample, so the count decides instead.
		return sampleCount == 0 ? Double.NaN : mean;
	}

	/**
	 * @return the sample variance (divided by n-1), 0 with a single sample, NaN with none
	 */
	public double getVariance() {
		if (sampleCount == 0)
			return Double.NaN;
		if (sampleCount == 1)
			return 0;
		return m2 / (sampleCount - 1);
	}

	public double getStdDev() {
		return Math.sqrt(getVariance());
	}

	/**
	 * NaN until the first non-NaN sample.
	 */
	public double getMinimum() {
		return minimum;
	}

	public double getMaximum() {
		return maximum;
	}

	public int getSampleCount() {
		return sampleCount;
	}

	public void reset() {
		sampleCount = 0;
		mean = 0;
		m2 = 0;
		minimum = Double.NaN;
		maximum = Double.NaN;
	}

	@Override
	public OnlineStats clone() {
		try {
			return (OnlineStats) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	@Override
	public int hashCode() {
		int result = sampleCount;
		result = 31 * result + Double.hashCode(mean);
		result = 31 * result + Double.hashCode(m2);
		result = 31 * result + Double.hashCode(minimum);
		result = 31 * result + Double.hashCode(maximum);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		OnlineStats other = (OnlineStats) obj;
		// Double.compare makes the NaN minimum and maximum of two empty instances equal.
		return sampleCount == other.sampleCount && Double.compare(mean, other.mean) == 0
				&& Double.compare(m2, other.m2) == 0 && Double.compare(minimum, other.minimum) == 0
				&& Double.compare(maximum, other.maximum) == 0;
	}

	@Override
	public String toString() {
		return "OnlineStats [count=" + sampleCount + ", mean=" + getMean() + ", stddev=" + getStdDev() + ", min="
				+ minimum + ", max=" + maximum + "]";
	}
}
