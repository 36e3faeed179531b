/*
 * Holds the parameters and running state of one BATS model as public mutable fields that the
 * algorithm reads and writes directly. Scalar parameters and coefficient arrays sit beside the
 * state buffers for level, trend, seasonal and ARMA terms, and the residual statistics. clone
 * calls clone on each array, each buffer and the statistics object instead of sharing their
 * references. equals and hashCode compare every field, and the print methods write the parameters
 * and state to standard output.
 */
package com.ibm.research.time_series.forecasting.algorithms.BATS;

import com.ibm.research.time_series.forecasting.util.CircularBuffer;
import com.ibm.research.time_series.forecasting.util.OnlineStats;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The components of the BATS model.
 */
public final class BATSModelComponents implements Serializable, Cloneable {
	private static final long serialVersionUID = -5850657475338406179L;

	// required for box-cox data transformation
	public double boxcoxparameter = 1.0;

	// related to trend
	public double damping = 1.0;
	public double alpha = 0.0;
	public double beta = 0.0;
	public double longtermtrend = 0.0;				// Gamma2_0

	// related to seasonality
	public double[] gamma = null;	// Gamma1

	// related to Arma
	public double[] arcoefficients = null;
	public double[] macoefficients = null;

	// total number of samples
	public int totalSamples = 0;

	// State variables of the model
	public double y_t = 0.0;
	public double level = 0.0;
	public double trend = 0.0;
	/**
	 * Holds one circular buffer per seasonal component. It stays null until set, and
	 * printModelState requires it to be non-null.
	 */
	public List<CircularBuffer> seasonality = null;
	
	public CircularBuffer ar = null;
	public CircularBuffer ma = null;

	/**
	 * This is the only object field created at construction, and clone copies it unconditionally.
	 */
	public OnlineStats residualStats = new OnlineStats();


	@Override
	public final String toString() {
		// Each array and the seasonality list are cut to at most 8 entries, so a gamma of length
		// 12 prints only its first 8. The ar and ma buffers are printed through their own
		// toString.
		return "BATSModelComponents [boxcoxparameter=" + boxcoxparameter + ", damping=" + damping + ", alpha=" + alpha + ", beta="
				+ beta + ", longtermtrend=" + longtermtrend + ", gamma="
				+ (gamma != null ? Arrays.toString(Arrays.copyOf(gamma, Math.min(gamma.length, 8))) : null) + ", arcoefficients="
				+ (arcoefficients != null ? Arrays.toString(Arrays.copyOf(arcoefficients, Math.min(arcoefficients.length, 8))) : null) + ", macoefficients="
				+ (macoefficients != null ? Arrays.toString(Arrays.copyOf(macoefficients, Math.min(macoefficients.length, 8))) : null) + ", totalSamples=" + totalSamples + ", y_t="
				+ y_t + ", level=" + level + ", trend=" + trend + ", seasonality=" + (seasonality != null ? seasonality.subList(0, Math.min(seasonality.size(), 8)) : null) + ", ar=" + ar 
				+ ", ma=" + ma + ", residualStats=" + residualStats + "]";
	}

	@Override
	public final BATSModelComponents clone() {
		// CloneNotSupportedException is not expected, since the class implements Cloneable.
		// super.clone copies every field as is, so without the steps below the arrays and buffers
		// would be shared with the source.
		BATSModelComponents clone = null;
		try {
			clone = (BATSModelComponents) super.clone();
		} catch (CloneNotSupportedException error) {
			error.printStackTrace();
		}

		// copy state variables
		if (gamma != null)
			clone.gamma = gamma.clone();

		if (arcoefficients != null)
			clone.arcoefficients = arcoefficients.clone();
		if (macoefficients != null)
			clone.macoefficients = macoefficients.clone();

		if (seasonality != null) {
			// The list is rebuilt as a new ArrayList with each buffer cloned in order, so adding
			// or removing buffers on the clone leaves the source list alone.
			clone.seasonality = new ArrayList<CircularBuffer>();
			for (int i = 0; i < seasonality.size(); i++) {
				clone.seasonality.add(seasonality.get(i).clone());
			}
		}

		if (ar != null)
			clone.ar = ar.clone();
		if (ma != null)
			clone.ma = ma.clone();

		// There is no null check here, so residualStats must be non-null, as it is unless a caller
		// assigns null.
		clone.residualStats = residualStats.clone();
		
		return clone;
	}


	/**
	 * Prints totalSamples, y_t, the residual standard deviation, level and trend. It then prints
	 * each buffer's entries by passing indices that count down from totalSamples, one per buffer
	 * slot. seasonality must be set, while ar and ma are skipped when null.
	 */
	public final void printModelState() {
		System.out.println("t = " + totalSamples);

		System.out.println("y_t = " + y_t);
		System.out.println("sigma = " + residualStats.getStdDev());

		System.out.println("level = " + level);
		System.out.println("trend = " + trend);

		for (int ii = 0; ii < seasonality.size(); ii++) {
			System.out.print("season_" + (ii + 1) + ": ");
			CircularBuffer seasonalComponent = seasonality.get(ii);
			for (int jj = 0; jj < seasonalComponent.getLength(); jj++) {
				System.out.print(seasonalComponent.getValue(totalSamples - jj) + ", ");
			}
			System.out.println();
		}

		if (ar != null) {
			System.out.print("ar = ");
			for (int ii = 0; ii < ar.getLength(); ii++) {
				System.out.print(ar.getValue(totalSamples - ii) + ", ");
			}
			System.out.println();
		}

		if (ma != null) {
			System.out.print("ma = ");
			for (int ii = 0; ii < ma.getLength(); ii++) {
				System.out.print(ma.getValue(totalSamples - ii) + ", ");
			}
			System.out.println();
		}
	}

	/**
	 * Prints the scalar parameters, then the gamma, arcoefficients and macoefficients values one
	 * at a time, skipping any array that is null.
	 */
	public final void printModelParameter() {

		System.out.println("lambda = " + boxcoxparameter);

		System.out.println("damping = " + damping);

		System.out.println("alpha = " + alpha);
		System.out.println("beta = " + beta);
		System.out.println("longtermtrend = " + longtermtrend);

		if (gamma != null) {
			for (int ii = 0; ii < gamma.length; ii++) {
				System.out.println("gamma for season_" + (ii + 1) + " = " + gamma[ii]);
			}
		}

		if (arcoefficients != null) {
			System.out.print("ARcoefficient = ");
			for (int ii = 0; ii < arcoefficients.length; ii++) {
				System.out.print(arcoefficients[ii] + ", ");
			}
			System.out.println();
		}

		if (macoefficients != null) {
			System.out.print("MAcoefficient = ");
			for (int ii = 0; ii < macoefficients.length; ii++) {
				System.out.print(macoefficients[ii] + ", ");
			}
			System.out.println();
		}
	}

	@Override
	public final int hashCode() {
		// Folds each double's 64-bit pattern into an int with a high-half XOR and mixes every
		// field in with the prime 31, matching the fields that equals compares.
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(alpha);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		// Buffers, statistics and the seasonality list contribute their own hashCode, and a null
		// contributes 0.
		result = prime * result + ((ar == null) ? 0 : ar.hashCode());
		result = prime * result + Arrays.hashCode(arcoefficients);
		temp = Double.doubleToLongBits(beta);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(boxcoxparameter);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(damping);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + Arrays.hashCode(gamma);
		temp = Double.doubleToLongBits(level);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(longtermtrend);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((ma == null) ? 0 : ma.hashCode());
		result = prime * result + Arrays.hashCode(macoefficients);
		result = prime * result + ((residualStats == null) ? 0 : residualStats.hashCode());
		result = prime * result + ((seasonality == null) ? 0 : seasonality.hashCode());
		result = prime * result + totalSamples;
		temp = Double.doubleToLongBits(trend);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(y_t);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	/**
	 * Doubles are compared by bit pattern, so two NaN values count as equal while 0.0 and -0.0 do
	 * not. This agrees with hashCode.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The class is final, so instanceof accepts only BATSModelComponents itself and equality
		// stays symmetric.
		if (!(obj instanceof BATSModelComponents)) {
			return false;
		}
		BATSModelComponents other = (BATSModelComponents) obj;
		if (Double.doubleToLongBits(alpha) != Double.doubleToLongBits(other.alpha)) {
			return false;
		}
		if (ar == null) {
			if (other.ar != null) {
				return false;
			}
		} else if (!ar.equals(other.ar)) {
			return false;
		}
		// Arrays.equals treats two null arrays as equal, and a null array against a non-null array
		// as unequal.
		if (!Arrays.equals(arcoefficients, other.arcoefficients)) {
			return false;
		}
		if (Double.doubleToLongBits(beta) != Double.doubleToLongBits(other.beta)) {
			return false;
		}
		if (Double.doubleToLongBits(boxcoxparameter) != Double.doubleToLongBits(other.boxcoxparameter)) {
			return false;
		}
		if (Double.doubleToLongBits(damping) != Double.doubleToLongBits(other.damping)) {
			return false;
		}
		if (!Arrays.equals(gamma, other.gamma)) {
			return false;
		}
		if (Double.doubleToLongBits(level) != Double.doubleToLongBits(other.level)) {
			return false;
		}
		if (Double.doubleToLongBits(longtermtrend) != Double.doubleToLongBits(other.longtermtrend)) {
			return false;
		}
		if (ma == null) {
			if (other.ma != null) {
				return false;
			}
		} else if (!ma.equals(other.ma)) {
			return false;
		}
		if (!Arrays.equals(macoefficients, other.macoefficients)) {
			return false;
		}
		if (residualStats == null) {
			if (other.residualStats != null) {
				return false;
			}
		} else if (!residualStats.equals(other.residualStats)) {
			return false;
		}
		// List equality compares the seasonal buffers pairwise in order, using each buffer's
		// equals.
		if (seasonality == null) {
			if (other.seasonality != null) {
				return false;
			}
		} else if (!seasonality.equals(other.seasonality)) {
			return false;
		}
		if (totalSamples != other.totalSamples) {
			return false;
		}
		if (Double.doubleToLongBits(trend) != Double.doubleToLongBits(other.trend)) {
			return false;
		}
		if (Double.doubleToLongBits(y_t) != Double.doubleToLongBits(other.y_t)) {
			return false;
		}
		return true;
	}

}
