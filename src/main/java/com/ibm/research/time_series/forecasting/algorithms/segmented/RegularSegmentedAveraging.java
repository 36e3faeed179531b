package com.ibm.research.time_series.forecasting.algorithms.segmented;

import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.average.RegularAveraging;
import com.ibm.research.time_series.forecasting.util.IRegularSeasonSelector;

/**
 * Segmented model in which each segment is a RegularAveraging. Defaults are horizon 1, full error
 * history, two seasons, history -1 and width 1.
 */
public class RegularSegmentedAveraging
			extends AbstractRegularSegmentedAlgorithm
			implements IRegularOnlineAlgorithm {

	/**
	 * UID
	 */
	private static final long serialVersionUID = 6280822722602529122L;

	/**
	 * use the default fill method, will be populated in the creation call
	 * @param horizonLength how far ahead the algorithm should forecast
	 * @param useFullErrorHistory should the full or the per-segment error history be used for error reporting
	 * @param samplesPerSeason provide to repeat the same cycle with the same number of values
	 */
	public RegularSegmentedAveraging(int horizonLength, boolean useFullErrorHistory, int samplesPerSeason) {
		this(horizonLength, useFullErrorHistory, samplesPerSeason, DEFAULT_MIN_TRAINING_SEASONS, -1, 1);
	}
	
	/**
	 * use the default fill method, will be populated in the creation call
	 * @param samplesPerSeason how many events are in a season
	 */
	public RegularSegmentedAveraging(int samplesPerSeason) {
		// Uses horizon 1 with full error history and the default two training seasons.
		this(1, true, samplesPerSeason, DEFAULT_MIN_TRAINING_SEASONS, -1, 1);
	}
	
	/**
	 * use the default fill method, will be populated in the creation call
	 * @param samplesPerSeason how many events are in a season
	 * @param seasons how many seasons must exist in the training set (required value >= 2)
	 */
	public RegularSegmentedAveraging(int samplesPerSeason, int seasons) {
		this(1, true, samplesPerSeason, seasons, -1, 1);
	}
	
	/**
	 * How long a sample history should we feed to each underlying segment?
	 * 			- should be on the order of the number of terms to use to fit the data model within a given segment.
	 * 			- if -1 or 0, sample history will be all available data for that segment
	 * How many consecutive samples go in each segment?
	 * 			- 1 means we divide the samplesPerSeason evenly according to the length of the season and the number of underlying algorithms.
	 * 			- k means each segment is k out of every samplesPerSeason
	 * 			- example being that the winter season containigng daily data samples spring/summer/autumn samples (4x) and holiday times (3x)
	 * @param horizonLength how far ahead the algorithm should forecast
	 * @param useFullErrorHistory should the full or the per-segment error history be used for error reporting
	 * @param samplesPerSeason how many events are in a season
	 * @param seasons how many seasons must exist in the training set (required value >= 2)
	 * @param segmentSampleHistory how many episodes of per-segment samples to collect before removing the oldest
	 * @param consecutiveSamplesPerSegment how many samples in a row belong to a given segment
	 */
	public RegularSegmentedAveraging(int horizonLength, boolean useFullErrorHistory,
				int samplesPerSeason, int seasons,
				int segmentSampleHistory, int consecutiveSamplesPerSegment) {
		// eventsAhead is always 0 here, which is the only value the base class accepts.
		super(horizonLength, useFullErrorHistory, 0, samplesPerSeason, seasons,
				segmentSampleHistory, consecutiveSamplesPerSegment);
	}
	
	/**
	 * use the default fill method, will be populated in the creation call
	 * @param samplesPerSeason how many events are in a season
	 * @param seasons how many seasons must exist in the training set (required value >= 2)
	 */
	public RegularSegmentedAveraging(int samplesPerSeason, int segmentSampleHistory, int seasons,
				int consecutiveSamplesPerSegment) {
		this(1, true, samplesPerSeason, seasons, segmentSampleHistory, consecutiveSamplesPerSegment);
	}
	
	/**
	 * exercises the period provider and then builds the requested number of segments
	 * @param eventsAhead how many events out are we providing forecasts for
	 * @param useFullErrorHistory should the full or the per-segment error history be used for error reporting
	 * @param seasonSelector what spike windows to use to select seasons to use
	 * @param maxSeasonLength what is the maximum allowable season length to consider
	 * @param requiredSeasons how many seasons do you expect in the training buffer
	 * @param segmentSampleHistory 
	 * @param consecutiveSamplesPerSegment 
	 */
	public RegularSegmentedAveraging(int eventsAhead, boolean useFullErrorHistory,
			IRegularSeasonSelector seasonSelector, int maxSeasonLength, int requiredSeasons,
			int segmentSampleHistory, int consecutiveSamplesPerSegment) {
		super(eventsAhead, useFullErrorHistory, 0, seasonSelector, maxSeasonLength,
				requiredSeasons, segmentSampleHistory, consecutiveSamplesPerSegment);
	}

	/**
	 * exercises the period provider and then builds the requested number of segments
	 * @param seasonSelector what spike windows to use to select seasons to use
	 * @param maxSeasonLength what is the maximum allowable season length to consider
	 * @param requiredSeasons how many seasons do you expect in the training buffer
	 * @param segmentSampleHistory 
	 * @param consecutiveSamplesPerSegment 
	 */
	public RegularSegmentedAveraging(IRegularSeasonSelector seasonSelector,
			int maxSeasonLength, int requiredSeasons,
			int segmentSampleHistory, int consecutiveSamplesPerSegment) {
		// Uses horizon 1 with full error history. The segment count is found from the data by the
		// selector.
		this(1, true, seasonSelector, maxSeasonLength, requiredSeasons, segmentSampleHistory, consecutiveSamplesPerSegment);
	}

	/**
	 * exercises the period provider and then builds the requested number of segments
	 * uses default minimum number of seasons
	 * @param eventsAhead how many events out are we providing forecasts for
	 * @param useFullErrorHistory should the full or the per-segment error history be used for error reporting
	 * @param seasonSelector what spike windows to use to select seasons to use
	 * @param maxSeasonLength what is the maximum allowable season length to consider
	 */
	public RegularSegmentedAveraging(int eventsAhead, boolean useFullErrorHistory, 
			IRegularSeasonSelector seasonSelector, int maxSeasonLength) {
		// Uses the default two required seasons, unbounded history and width 1.
		this(eventsAhead, useFullErrorHistory, seasonSelector, maxSeasonLength, AbstractRegularSegmentedAlgorithm.DEFAULT_MIN_TRAINING_SEASONS, -1, 1);
	}

	/**
	 * build the segment
	 */
	@Override
	protected IRegularOnlineAlgorithm createRegularOnlineAlgorithm(int segment, int segmentSampleHistory, 
			int segmentHorizonLength, boolean useFullErrorHistory,
			int minTrainingBufferLength) {
		// The segment index is not used, so every segment is built the same way. Note that
		// RegularAveraging takes the minimum buffer before the history.
		return new RegularAveraging(segmentHorizonLength, useFullErrorHistory,
				minTrainingBufferLength, segmentSampleHistory);
	}

	/**
	 * dump information about this algorithm and its segments
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(getAlgorithmIdentifier());
		builder.append(" [");
		if(isInitialized()) {
			int len = getAlgorithmCount();
			for(int i = 0; i < len; i++) {
				// The cast assumes every slot holds a RegularAveraging, which
				// createRegularOnlineAlgorithm ensures. Each segment's one-step forecast is its
				// current average.
				RegularAveraging segment = (RegularAveraging) this.algorithms[i];
				builder.append("(avg="+segment.forecastAhead(1)+") ");
			}
		} else {
			builder.append("uninitialized");
		}
		builder.append(" ]");
		return builder.toString();
	}
}
