package com.ibm.research.time_series.forecasting.algorithms.HW;

/**
 * The exponential smoothing model types in (error, trend, season) notation: additive error;
 * trend N (none), A (additive) or Ad (additive damped); season N (none), A (additive) or M
 * (multiplicative).
 */
public enum HWSModelType {
	ANN(false, false, false, false),
	ANA(false, false, true, false),
	ANM(false, false, true, true),
	AAN(true, false, false, false),
	AAA(true, false, true, false),
	AAM(true, false, true, true),
	AAdN(true, true, false, false),
	AAdA(true, true, true, false),
	AAdM(true, true, true, true);

	private final boolean trendModeled;
	private final boolean trendDamped;
	private final boolean seasonModeled;
	private final boolean multiplicative;

	HWSModelType(boolean trendModeled, boolean trendDamped, boolean seasonModeled, boolean multiplicative) {
		this.trendModeled = trendModeled;
		this.trendDamped = trendDamped;
		this.seasonModeled = seasonModeled;
		this.multiplicative = multiplicative;
	}

	public boolean isTrendModeled() {
		return trendModeled;
	}

	public boolean isTrendDamped() {
		return trendDamped;
	}

	public boolean isSeasonModeled() {
		return seasonModeled;
	}

	/**
	 * @return true if the season is multiplicative
	 */
	public boolean isMultiplicative() {
		return multiplicative;
	}
}
