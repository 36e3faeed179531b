/*
 * Holds the mutable state of a Holt-Winters model: a level, a trend and a circular buffer of
 * seasonal terms, which the robust additive algorithm reads before each update and writes back
 * after it. The fields are public and also reachable through final getters and setters, so every
 * caller holding an instance shares it and its buffer. clone copies the buffer through the
 * buffer's own clone, and equals and hashCode both use level, trend and seasonality, which keeps
 * them consistent.
 */
package com.ibm.research.time_series.forecasting.algorithms.HW.internal;

import com.ibm.research.time_series.forecasting.util.CircularBuffer;

import java.io.Serializable;

public final class HWSModelComponents implements Serializable, Cloneable {
	private static final long serialVersionUID = 3373548012980341159L;
	public double level;
	public double trend;
	public CircularBuffer seasonality;

	public HWSModelComponents() {
		// A season length of 1 gives a single zero seasonal slot, so getSeasonLength returns 1,
		// the same value it reports for a null buffer.
		this(0.0, 0.0, 1); // use circular buffer
	}

	public HWSModelComponents(double level, double trend, int seasonLength) {
		this(level, trend);
		seasonality = new CircularBuffer(seasonLength, 0.0);
	}

	public HWSModelComponents(double level, double trend) {
		this.level = level;
		this.trend = trend;
		this.seasonality = null;
	}

	/**
	 * Keeps the given buffer itself rather than a copy, so changes made through either reference
	 * are seen by both.
	 */
	public HWSModelComponents(double level, double trend, CircularBuffer seas) {
		this.level = level;
		this.trend = trend;
		this.seasonality = seas;
	}

	public HWSModelComponents(double level, double trend,
			double[] initialSeasonality) {
		this.level = level;
		this.trend = trend;
		// A null array leaves the model without seasonality, and getSeasonLength then reports 1.
		this.seasonality = (initialSeasonality == null) ? 
				null : new CircularBuffer(initialSeasonality);
	}

	/**
	 * @return the level
	 */
	public final double getLevel() {
		return level;
	}

	/**
	 * @param level the level to set
	 */
	public final void setLevel(double level) {
		this.level = level;
	}

	/**
	 * @return the trend
	 */
	public final double getTrend() {
		return trend;
	}

	/**
	 * @param trend the trend to set
	 */
	public final void setTrend(double trend) {
		this.trend = trend;
	}

	/**
	 * @return the seasonality
	 */
	public final CircularBuffer getSeasonality() {
		return seasonality;
	}

	/**
	 * @param seasonality the seasonality to set
	 */
	public final void setSeasonality(CircularBuffer seasonality) {
		this.seasonality = seasonality;
	}

	/**
	 * @return length of seasonal components, or 1 if model
	 *         has no seasonal component.
	 */
	public final int getSeasonLength() {
		return (seasonality == null)? 1 : seasonality.getLength();
	}
	
	/**
	 * Zeros level and trend and clears the seasonal buffer in place, keeping the same buffer
	 * object and length.
	 */
	public final void reset() {
		this.setLevel(0.0);
		this.setTrend(0.0);
		if (seasonality != null) {
			this.seasonality.clear();
		}
	}

	@Override
	public final HWSModelComponents clone() {
		Object o;

		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			// If the superclass clone failed, the stack trace is printed and callers receive null
			// instead of a copy.
			e.printStackTrace();
			return null;
		}

		HWSModelComponents clone = (HWSModelComponents) o;

		// super.clone copies only the buffer reference, so without this step the clone and the
		// original would update the same seasonal terms.
		if (this.seasonality != null)
			clone.seasonality = this.seasonality.clone();

		return clone;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(level);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result
				+ ((seasonality == null) ? 0 : seasonality.hashCode());
		temp = Double.doubleToLongBits(trend);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HWSModelComponents other = (HWSModelComponents) obj;
		// Comparing bit patterns makes NaN equal to NaN and 0.0 differ from -0.0, which matches
		// the doubleToLongBits hashing above.
		if (Double.doubleToLongBits(level) != Double
				.doubleToLongBits(other.level))
			return false;
		if (seasonality == null) {
			if (other.seasonality != null)
				return false;
		} else if (!seasonality.equals(other.seasonality))
			return false;
		if (Double.doubleToLongBits(trend) != Double
				.doubleToLongBits(other.trend))
			return false;
		return true;
	}

	@Override
	public final String toString() {
		return "HWSModelComponents [level=" + level + ", trend=" + trend
				+ ", seasonality=" + seasonality + "]";
	}
}
