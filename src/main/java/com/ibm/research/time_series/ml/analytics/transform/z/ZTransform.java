package com.ibm.research.time_series.ml.analytics.transform.z;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;

import java.io.Serializable;

/**
 * Replaces each present value with its z-score from a fixed mean and standard deviation. Missing
 * values pass through unchanged and keep their time tick.
 */
public class ZTransform extends PointwiseTransform<Observation<Double>, Observation<Double>> implements Serializable {

	/** For serialization. */
	private static final long serialVersionUID = -2415593080634477760L;

	/** The mean. */
	private final Double mean;

	/** The standard deviation. */
	private final Double stdDev;

	/**
	 * Creates a new {@link ZTransform} based on a given mean and standard
	 * deviation.
	 * 
	 * @param mean
	 *            The mean.
	 * @param stdDev
	 *            The standard deviation, must be greater than zero.
	 * 
	 * @throws NullPointerException
	 *             If either the mean or standard deviation parameters are
	 *             {@code null}.
	 * @throws IllegalArgumentException
	 *             If the mean is a missing value or if the standard deviation
	 *             is a missing value or non-positive.
	 */
	public ZTransform(Double mean, Double stdDev) {
		super();
		if (mean == null) {
			throw new NullPointerException("The mean cannot be null");
		}
		if (stdDev == null) {
			throw new NullPointerException("The standard deviation cannot be null");
		}
		{
			if (UtilsMath.isMissingValue(mean)) {
				throw new IllegalArgumentException("The mean cannot be a missing value");
			} else if (UtilsMath.isMissingValue(stdDev) || (Double.compare(stdDev, 0) <= 0)) {
				throw new IllegalArgumentException(
						"The stdDev cannot be a missing value or non-positive to be use in a ZTransform");
			}
		}

		// By now, the parameters should be okay
		this.mean = mean;
		this.stdDev = stdDev;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.research.time_series.ml.analytics.transform.Transform#
	 * transform(java.lang.Object)
	 */
	@Override
	public Observation<Double> transform(Observation<Double> observation) {

		// Validate the observed
		Double value;
		// A missing value returns the same observation instance, not a copy. A null observation
		// throws NullPointerException here.
		if (UtilsMath.isMissingValue(value = observation.getValue())) {
			return observation;
		}

		// Calculate the z-score
		Double zScore = UtilsMath.zScore(value, this.mean, this.stdDev);

		// Finish
		return new Observation<Double>(observation.getTimeTick(), zScore);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// %f rounds to six decimals and follows the default locale, so two instances that differ
		// only beyond that rounding print the same.
		return String.format("%s[mean=%f, stdDev=%f]", ZTransform.class.getSimpleName(), this.mean, this.stdDev);
	}

	/**
	 * Returns the mean.
	 * 
	 * @return The mean.
	 */
	public Double getMean() {
		return mean;
	}

	/**
	 * Returns the standard deviation.
	 * 
	 * @return The standard deviation.
	 */
	public Double getStdDev() {
		return stdDev;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mean == null) ? 0 : mean.hashCode());
		return result = prime * result + ((stdDev == null) ? 0 : stdDev.hashCode());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ZTransform other = (ZTransform) obj;
		if (mean == null) {
			if (other.mean != null) {
				return false;
			}
		} else if (!mean.equals(other.mean)) {
			return false;
		}
		if (stdDev == null) {
			if (other.stdDev != null) {
				return false;
			}
		} else if (!stdDev.equals(other.stdDev)) {
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.research.time_series.ml.analytics.transform.Transform#clone()
	 */
	@Override
	public PointwiseTransform<Observation<Double>, Observation<Double>> clone() {
		// Goes through the constructor, so validation runs again. The Double fields are immutable
		// and can be shared.
		return new ZTransform(getMean(), getStdDev());
	}
}
