/*
 * Provides multiplicative Holt-Winters through the treatTimesAsRegular/timeUnitSamples
 * constructors with InitializationVersion.Version2 fixed. The shorter constructors default
 * doTimeSeriesDecomposition to false.
 */
package com.ibm.research.time_series.forecasting.algorithms.HW;

/**
 * Multiplicative Holt-Winters that always uses HWSAlgorithm$InitializationVersion.Version2.
 */
public class HWSMultiplicativePlus extends HWSMultiplicative {
	
	private static final long serialVersionUID = 6441856798308903531L;

	public HWSMultiplicativePlus(final boolean treatTimesAsRegular,final int timeUnitSamples, final boolean damped) {
		this(treatTimesAsRegular, timeUnitSamples, false, damped);
	}

	public HWSMultiplicativePlus(final boolean treatTimesAsRegular, final int timeUnitSamples, final boolean doTimeSeriesDecomposition, final boolean damped) {
		// The parent constructor picks fixed windowing or the default season selector depending on
		// treatTimesAsRegular.
		super(treatTimesAsRegular, timeUnitSamples, HWSAlgorithm$InitializationVersion.Version2, doTimeSeriesDecomposition, damped);
	}

	public HWSMultiplicativePlus(final boolean treatTimesAsRegular, final int timeUnitSamples, final int minSeasons, final boolean damped) {
		this(treatTimesAsRegular, timeUnitSamples, minSeasons, false, damped);
	}

	public HWSMultiplicativePlus(final boolean treatTimesAsRegular, final int timeUnitSamples, final int minSeasons, final boolean doTimeSeriesDecomposition, final boolean damped) {
		super(treatTimesAsRegular, timeUnitSamples, minSeasons, HWSAlgorithm$InitializationVersion.Version2, doTimeSeriesDecomposition, damped);
	}

}
