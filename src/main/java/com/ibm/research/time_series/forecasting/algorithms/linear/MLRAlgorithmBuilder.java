/*
 * Mutable set of four boolean options that MLRAlgorithmX's constructor takes. Each setter returns
 * the builder, so calls can be chained.
 */
package com.ibm.research.time_series.forecasting.algorithms.linear;

public class MLRAlgorithmBuilder {
	/**
	 * These initial values match MLRAlgorithmX's DEFAULT_ constants, but the builder does not read
	 * them.
	 */
	protected boolean diffEta = true;
	protected boolean disableDifference = false;
	protected boolean differenceAllData = true;
	/**
	 * Read from the static field when the builder is created, so a later change to that static
	 * affects only builders made afterwards.
	 */
	protected boolean armaResidualsofTarget = MLRAlgorithmX.armaResidualsofTarget;

	public boolean isDiffEta() {
		return diffEta;
	}

	/**
	 * The parameter is named differenceTarget, but it sets diffEta.
	 */
	public MLRAlgorithmBuilder setDiffEta(boolean differenceTarget) {
		this.diffEta = differenceTarget;
		return this;
	}

	public boolean isDisableDifference() {
		return disableDifference;
	}

	public MLRAlgorithmBuilder setDisableDifference(boolean disableDifference) {
		this.disableDifference = disableDifference;
		return this;
	}

	public boolean isDifferenceAllData() {
		return differenceAllData;
	}

	public MLRAlgorithmBuilder setDifferenceAllData(boolean differenceAllData) {
		this.differenceAllData = differenceAllData;
		return this;
	}

	public boolean isArmaResidualsofTarget() {
		return armaResidualsofTarget;
	}

	public MLRAlgorithmBuilder setArmaResidualsofTarget(boolean armaResidualsofTarget) {
		this.armaResidualsofTarget = armaResidualsofTarget;
		return this;
	}
}
