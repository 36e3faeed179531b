/*
 * Immutable summary of a numeric series that adds to the generic Stats result the mean, standard
 * deviation, extremes and the values toString labels as the 25%, 50% and 75% points; each is
 * exposed both as a public final field and through a same-named accessor.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.core_transforms.general.Stats;

public class NumericStats extends Stats<Double> {

	public final double mean;
	public final double std;
	public final double min;
	public final double max;
	public final double _25;
	public final double _50;
	public final double _75;

	public NumericStats(Stats<Double> epmsr, double mean, double std, double min, double max, double _25, double _50, double _75) {
		// The base-class part is built from the given Stats instance.
		super(epmsr);
		this.mean = mean;
		this.std = std;
		this.min = min;
		this.max = max;
		this._25 = _25;
		this._50 = _50;
		this._75 = _75;
	}

	public double std() {
		return std;
	}

	public double _25() {
		return _25;
	}

	public double _50() {
		return _50;
	}

	public double _75() {
		return _75;
	}

	public double min() {
		return min;
	}

	public double mean() {
		return mean;
	}

	public double max() {
		return max;
	}

	@Override
	public String toString() {
		// Appends one newline-separated line per numeric field after the base class's text.
		return super.toString() + "\nmean:" + mean + "\nstd:" + std + "\nmin:" + min + "\nmax:" + max + "\n25%:" + _25
				+ "\n50%:" + _50 + "\n75%:" + _75 + "\n";
	}

}
