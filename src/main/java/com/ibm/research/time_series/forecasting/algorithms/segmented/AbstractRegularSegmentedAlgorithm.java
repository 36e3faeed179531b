package com.ibm.research.time_series.forecasting.algorithms.segmented;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.AbstractRegularEnsembleAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;
import com.ibm.research.time_series.forecasting.util.IRegularSeasonSelector;

/**
 * Splits a regular series into per-segment sub-models. Sample i goes to segment (i /
 * consecutiveSamplesPerSegment) % segmentCount. The segment count is fixed at construction, or
 * chosen by the season selector on the first training call.
 */
public abstract class AbstractRegularSegmentedAlgorithm
			extends AbstractRegularEnsembleAlgorithm
			implements IForecastingAlgorithm {

	/**
	 * UID
	 */
	private static final long serialVersionUID = 9032341564042423257L;
	
	/**
	 * How long a sample history should we feed to each underlying segment?
	 * 			- should be on the order of the number of terms to use to fit the data model within a given segment.
	 * 			- if -1 or 0, sample history will be all available data for that segment
	 */
	private int segmentSampleHistory = -1;
	
	/**
	 * How many consecutive samples go in each segment?
	 * 			- 1 means we divide the samplesPerSeason evenly according to the length of the season and the number of underlying algorithms.
	 * 			- k means each segment is k out of every samplesPerSeason
	 * 			- example being that the winter season containigng daily data samples spring/summer/autumn samples (4x) and holiday times (3x)
	 */
	private int consecutiveSamplesPerSegment = 1;
	
	/**
	 * for each underlying segment, how far ahead should it forecast
	 */
	private int segmentHorizonLength;
	
	/**
	 * for each underlying segment, should it use the full history or just the segment specific history for computing errors?
	 */
	private final boolean useFullErrorHistory;
	
	/**
	 * Absolute minimum required samples for any underlying segment
	 */
	private final int minTrainingBufferLength;

	/**
	 * minimum of seasons to use to train each underlying segmented model each--little benefit past two
	 */
	protected static final int DEFAULT_MIN_TRAINING_SEASONS = 2;

	/**
	 * A season selector to look for seasonal trends
	 */
	private IRegularSeasonSelector seasonSelector = null;
	
	/**
	 * Private common constructor
	 * @param horizonLength how far ahead the algorithm should forecast
	 * @param useFullErrorHistory should the full or the per-segment error history be used for error reporting
	 * @param minTrainingBufferLength minimum required samples were still in the training phase, ignored if seasonSelector present
	 * @param algorithms segmented algorithms
	 */
	private AbstractRegularSegmentedAlgorithm(int horizonLength, boolean useFullErrorHistory,
				int eventsAhead, int minTrainingBufferLength, IRegularOnlineAlgorithm[] algorithms) {
		super(-1, true, 0, algorithms);
		// Only eventsAhead == 0 is accepted.
		if (eventsAhead != 0) {
			throw new IllegalArgumentException(
					"numDataHeldOut is not supported (yet?)");
		}
		// The overall horizon is shared across segments. For example, a horizon of 10 over 4
		// segments gives ceil(2.5) = 3 steps each. With no segments yet (selector path), the
		// horizon is kept whole and divided in trainModel.
		int algLen = (algorithms==null) ? 0 : algorithms.length;
		if (algLen <= 0 || horizonLength < 0) {
			segmentHorizonLength = horizonLength;
		} else {
			segmentHorizonLength = (int)Math.ceil((double)horizonLength / (double)algLen);
		}
		this.useFullErrorHistory = useFullErrorHistory;
		this.minTrainingBufferLength = minTrainingBufferLength;
	}
	
	/**
	 * 
	 * @param horizonLength how far ahead the algorithm should forecast
	 * @param useFullErrorHistory should the full or the per-segment error history be used for error reporting
	 * @param eventsAhead not supported--reserved for the future
	 * @param seasonSelector what strategy to use when looking for seasonal trends in the data
	 * @param maxSeasonLength what is the longest season to search for
	 * @param requiredSeasons how many seasons do you expect in the training buffer
	 * @param segmentSampleHistory 
	 * @param consecutiveSamplesPerSegment 
	 */
	protected AbstractRegularSegmentedAlgorithm(int horizonLength, boolean useFullErrorHistory,
				int eventsAhead, IRegularSeasonSelector seasonSelector, int maxSeasonLength, int requiredSeasons,
				int segmentSampleHistory, int consecutiveSamplesPerSegment) {
		// Java requires the delegating call first, so the validation below runs after the minimum
		// buffer length is computed from the same arguments.
		this(horizonLength, useFullErrorHistory, eventsAhead, getMinimumRequiredTrainingSamples(maxSeasonLength, requiredSeasons, seasonSelector), (IRegularOnlineAlgorithm[]) null);
		if(seasonSelector == null) {
			throw new IllegalArgumentException("seasonSelector must not be null");
		}
		if (consecutiveSamplesPerSegment <= 0) {
			throw new IllegalArgumentException("samplesPerSegment must be 1 or greater");
		}
		if (requiredSeasons <= 0) {
			throw new IllegalArgumentException("required seasons must be a postive integer: "+requiredSeasons);
		}
		if (maxSeasonLength <= 0) {
			throw new IllegalArgumentException("maximum season length must be a postive integer: "+maxSeasonLength);
		}
		this.seasonSelector = seasonSelector;
		this.segmentSampleHistory = segmentSampleHistory;
		this.consecutiveSamplesPerSegment = consecutiveSamplesPerSegment;
	}
	
	/**
	 * 
	 * @param horizonLength how far ahead the algorithm should forecast
	 * @param useFullErrorHistory should the full or the per-segment error history be used for error reporting
	 * @param eventsAhead not supported--reserved for the future
	 * @param samplesPerSeason how many samples are in a season
	 * @param seasons how many seasons must exist in the training buffer
	 * @param segmentSampleHistory 
	 * @param consecutiveSamplesPerSegment 
	 */
	protected AbstractRegularSegmentedAlgorithm(int horizonLength, boolean useFullErrorHistory,
				int eventsAhead, int samplesPerSeason, int seasons,
				int segmentSampleHistory, int consecutiveSamplesPerSegment) {
		// One slot is created per segment of the season. The minimum buffer is samplesPerSeason *
		// seasons, for example 24 * 2 = 48. Validation follows because this() must come first.
		this(horizonLength, useFullErrorHistory, eventsAhead,
					samplesPerSeason*seasons, new IRegularOnlineAlgorithm[samplesPerSeason/consecutiveSamplesPerSegment]);
		if (samplesPerSeason <= 0) {
			throw new IllegalArgumentException("samplesPerSeason must be greater than 0");
		}
		// Each segment must take a whole number of consecutive samples. For example, 12 samples
		// with width 3 passes, but width 5 throws.
		if (samplesPerSeason % consecutiveSamplesPerSegment != 0) {
			throw new IllegalArgumentException("samplesPerSeason must be an integer multiple of samplesPerSegment");
		}
		this.segmentSampleHistory = segmentSampleHistory;
		this.consecutiveSamplesPerSegment = consecutiveSamplesPerSegment;
	}
	
	/**
	 * initialize each of the underlying segmented algorithms
	 */
	private void initializeAlgorithms() {
		// Creates the segments lazily with double-checked locking. An empty first slot marks the
		// array as not yet built, and the array itself is the lock.
		if(algorithms == null) {
			throw new RuntimeException("Internal error: algorithms count was not initialized");
		}
		if(algorithms[0] == null) {
			synchronized(algorithms) {
				if(algorithms[0] == null) {
					try {
						for(int i = 0; i < algorithms.length; i++) {
							// The history is scaled by width, so -1 * 1 stays -1 ("all data"). The
							// per-segment minimum is max(2, ceil(total / count)). For example, 100
							// over 24 segments gives 5, and 48 over 24 gives 2.
							algorithms[i] = createRegularOnlineAlgorithm(i,
									segmentSampleHistory*consecutiveSamplesPerSegment,
									segmentHorizonLength, useFullErrorHistory,
									(int)Math.max(DEFAULT_MIN_TRAINING_SEASONS, Math.ceil((double)minTrainingBufferLength / algorithms.length)));
						}
					} catch (PMException e) {
						algorithms[0] = null;
						throw new RuntimeException(e);
					}
				}
			}
		}
	}
	
	@Override
	public String getAlgorithmIdentifier() {
		StringBuilder builder = new StringBuilder(super.getAlgorithmIdentifier());
		if(algorithms != null) {
			builder.append("="+algorithms.length);
		}
		builder.append(",history="+segmentSampleHistory);
		// Width appears only when positive, while history is always shown.
		if (consecutiveSamplesPerSegment > 0) {
			builder.append(",width="+consecutiveSamplesPerSegment);
		}
		return builder.toString();
	}

	@Override
	public void resetModel() {
		super.resetModel();
		// With a selector, the segments are dropped so the next trainModel detects the season
		// length again. A fixed layout goes back through lazy creation, which builds only while
		// the first slot is empty.
		if(seasonSelector != null) {
			algorithms = null;
		}
		if(algorithms == null) {
			return;
		}
		initializeAlgorithms();
	}
	
	protected abstract IRegularOnlineAlgorithm createRegularOnlineAlgorithm(int segment, int segmentSampleHistory, 
			int segmentHorizonLength, boolean useFullErrorHistory, int minTrainingBufferLength) throws PMException;

	/**
	 * how many total samples are examined to compute a forecast at any point
	 * (including all used algorithms)
	 * @return number of samples across all segmented algorithms used to compute the next forecast
	 */
	public int getSampleHistoryLength() {
		// -1 means unbounded. Otherwise, for example, 24 samples per season with history 3 gives
		// 72.
		if (segmentSampleHistory <= 0) {
			return -1;
		}
		return getSamplesPerSeason() * segmentSampleHistory;
	}
	
	public int getSamplesPerSeason() {
		return getAlgorithmCount() * consecutiveSamplesPerSegment;
	}

	private int getAlgorithmIndex(int sampleIndex) {
		if (sampleIndex < 0) {
			throw new IllegalArgumentException("sample index must be non-negative");
		}
		// With width 2 and 3 segments, samples 0-1 go to segment 0, 2-3 to segment 1, 4-5 to
		// segment 2, and 6 wraps back to segment 0.
		return (sampleIndex/consecutiveSamplesPerSegment) % getAlgorithmCount();
	}

	private int getHorizonIndex(int sampleIndex) {
		if (sampleIndex < getSampleCount()) {
			throw new IllegalArgumentException("sample index must be non-negative");
		}
		// Only future indices (>= sample count) are valid, and the result is 1-based. With 4
		// segments, width 1 and 10 samples seen, indices 10-13 give 1 and index 14 gives 2.
		int horizonIndex = (sampleIndex-getSampleCount()) / (getAlgorithmCount()) / consecutiveSamplesPerSegment;
		horizonIndex++;
		return horizonIndex;
	}
	
	@Override
	public final int trainModel(double... data) {
		boolean firstTime = false;
		// No segments yet means the selector path. The season length comes from the first data,
		// with a floor of 1. The horizon is divided now that the count is known.
		if(getAlgorithmCount() == 0) {
			if(seasonSelector == null) {
				throw new RuntimeException("seasonSelector was not expected to be null");
			}
			int period = seasonSelector.getSeasonLength(data);
			if(period <= 0) {
				period = 1;
			}
			algorithms = new IRegularOnlineAlgorithm[period];
			if(segmentHorizonLength > 0) {
				segmentHorizonLength = (int) Math.ceil((double)segmentHorizonLength / algorithms.length);
			}
			firstTime = true;
		}

		initializeAlgorithms();

		// Data is fed from segment 0, so data[0] is taken as sample index 0.
		feedAlgorithms(0, data);
		
		if(areAllAlgorithmsInitialized()) {
			return -data.length;
		} else {
			// Not every segment is ready, so all models are reset and a larger buffer is
			// requested. The first call asks for the computed minimum, and later calls ask for
			// twice the data length (50 -> 100).
			resetAllModels();
			if(firstTime) {
				// ask for enough samples to let every segment initialize
				return getMinimumTrainingBufferSize();
			} else {
				return 2*data.length;
			}
		}
	}
	
	/**
	 * Feeds a new sample to the segment it belongs to.
	 */
	@Override
	public final void updateInitializedModel(double newEntry) {
		// The segment is picked from the current sample count, which continues the layout that
		// trainModel started at segment 0.
		feedAlgorithms(getAlgorithmIndex(getSampleCount()), newEntry);
	}

	private void feedAlgorithms(int algorithmIndex, double... data) {
		int samplesInSegment = 0;
		for (int i = 0; i < data.length; ++i) {
			algorithms[algorithmIndex].updateModel(data[i]);
			samplesInSegment++;
			if (samplesInSegment < consecutiveSamplesPerSegment) {
				continue;
			}
			samplesInSegment = 0;
			algorithmIndex++;
			// Wraps round-robin over the segments.
			if (algorithmIndex == algorithms.length) {
				algorithmIndex = 0;
			}
		}
	}

	@Override
	public int getMinimumTrainingBufferSize() {
		// A fixed layout, or a selector before detection, uses the precomputed minimum. A negative
		// value there throws.
		if((seasonSelector == null) || (algorithms == null)) {
			if(minTrainingBufferLength < 0) {
				throw new RuntimeException("minTrainingBufferLength not set");
			}
			return minTrainingBufferLength;
		}
		int bufferSize = getBoundOfMinimumTrainingBufferSizes(true); // we want a minimum here
		if(bufferSize <= 0) {
			bufferSize = 1;
		}
		// After detection, each segment needs at least 1 sample. For example, 7 segments with a
		// bound of 3 gives 21.
		return algorithms.length * bufferSize;
	}
	
	@Override
	public double errorAhead(int stepsAhead) {
		initializeAlgorithms();

		// stepsAhead 1 maps to the next unseen sample. Before any samples, stepsAhead 0 gives -1.
		int sampleIndex = getSampleCount() - 1 + stepsAhead;
		if (sampleIndex < 0) {
			// we haven't been trained enough for this yet
			return Double.NaN;
		} else {
			int algorithmIndex = getAlgorithmIndex(sampleIndex);
			int horizonIndex = getHorizonIndex(sampleIndex);
			return algorithms[algorithmIndex].errorAhead(horizonIndex);
		}
	}

	@Override
	public double[] boundsAhead(int stepsAhead, double confidence) {
		initializeAlgorithms();

		int sampleIndex = getSampleCount() - 1 + stepsAhead;
		// Untrained bounds are the full infinite interval rather than NaN.
		if (sampleIndex < 0) {
			return new double[] { Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY};
		} else {
			int algorithmIndex = getAlgorithmIndex(sampleIndex);
			int horizonIndex = getHorizonIndex(sampleIndex);
			return algorithms[algorithmIndex].boundsAhead(horizonIndex, confidence);
		}
	}

	@Override
	public double forecastAhead(int stepsAhead) {
		initializeAlgorithms();

		// Same index mapping as errorAhead: the segment comes from the absolute index and the step
		// count from the seasons ahead.
		int sampleIndex = getSampleCount() - 1 + stepsAhead;
		if (sampleIndex < 0) {
			// we haven't been trained enough for this yet
			return Double.NaN;
		} else {
			int algorithmIndex = getAlgorithmIndex(sampleIndex);
			int horizonIndex = getHorizonIndex(sampleIndex);
			return algorithms[algorithmIndex].forecastAhead(horizonIndex);
		}
	}
}
