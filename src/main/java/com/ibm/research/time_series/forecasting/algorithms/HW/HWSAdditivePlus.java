/*
 * Builds additive Holt-Winters models that differ from HWSAdditive only in passing Version2
 * initialization, while forecasting and updating are inherited unchanged. The shorter constructors
 * turn time-series decomposition off and delegate to the longer ones.
 */
package com.ibm.research.time_series.forecasting.algorithms.HW;

/**
 * Additive Holt-Winters that always uses HWSAlgorithm$InitializationVersion.Version2.
 */
public class HWSAdditivePlus extends HWSAdditive {
	
	private static final long serialVersionUID = -2311942431893557020L;

	public HWSAdditivePlus(final boolean treatTimesAsRegular,final int timeUnitSamples, final boolean damped) {
		// Time-series decomposition defaults to off.
		this(treatTimesAsRegular, timeUnitSamples, false, damped);
	}

	public HWSAdditivePlus(final boolean treatTimesAsRegular, final int timeUnitSamples, final boolean doTimeSeriesDecomposition, final boolean damped) {
		// Reaches HWSAdditive's mapping, where regular times get no season selector and other
		// times use the default selector searching seasons up to timeUnitSamples.
		super(treatTimesAsRegular, timeUnitSamples, HWSAlgorithm$InitializationVersion.Version2, doTimeSeriesDecomposition, damped);
	}

	public HWSAdditivePlus(final boolean treatTimesAsRegular, final int timeUnitSamples, final int minSeasons, final boolean damped) {
		// Time-series decomposition defaults to off.
		this(treatTimesAsRegular, timeUnitSamples, minSeasons, false, damped);
	}

	public HWSAdditivePlus(final boolean treatTimesAsRegular, final int timeUnitSamples, final int minSeasons, final boolean doTimeSeriesDecomposition, final boolean damped) {
		// Ends in a season length of 1 with season detection on, keeping minSeasons.
		super(treatTimesAsRegular, timeUnitSamples, minSeasons, HWSAlgorithm$InitializationVersion.Version2, doTimeSeriesDecomposition, damped);
	}

}
