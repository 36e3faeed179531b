package com.ibm.research.time_series.forecasting.anomaly.windowed;

import com.ibm.research.time_series.forecasting.distribution.IOnlineDistribution;
import com.ibm.research.time_series.forecasting.distribution.OnlineNormalDistribution;
import com.ibm.research.time_series.forecasting.transformation.interpolate.IOnlineInterpolator;
import com.ibm.research.time_series.forecasting.util.OnlineStats;
import com.ibm.research.time_series.forecasting.util.WindowedBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A detector capable of detecting anomalies considered over a larger window of time than a single sample. This
 * algorithm determines whether a given window is anomalous by determining the mean distance to its k nearest
 * neighbors. Windows whose mean distance is high relative to the distribution over all past windows are considered
 * anomalous.
 *
 */
public class WindowedKNNAnomalyDetector extends AbstractWindowedAnomalyDetector implements IWindowedAnomalyDetector {
	private static final long serialVersionUID = -2544030746506657618L;
	private final IOnlineDistribution distanceDistribution;
	private final WindowedBuffer windowBuffer;
	private final double confidence;
	private final int k;
	private final int minWindows;

	/**
	 * @param confidence
	 *            the confidence threshold
	 * @param k
	 *            the number of k closest neighbors
	 * @param minWindows
	 *            the minimum number of windows to analyze before marking windows as anomalies. Note that minWindows
	 *            regular intervals must be less than historyLength
	 * @param regularInterval
	 *            the regular interval
	 * @param windowLength
	 *            the window length. The window length must be an integer multiple of the regular interval
	 * @param historyLength
	 *            the history length. The history length must be at least windowLength plus k regular intervals
	 * @param interpolator
	 *            the interpolation method
	 */
	public WindowedKNNAnomalyDetector(double confidence, int k, int minWindows, long regularInterval, long windowLength,
			long historyLength, IOnlineInterpolator interpolator) {
		super(regularInterval, windowLength, interpolator);
		this.distanceDistribution = new OnlineNormalDistribution();

		// The confidence is compared against a cumulative probability, so it must lie in [0, 1).
		if (confidence < 0 || confidence >= 1.0) {
			throw new IllegalArgumentException("The confidence must be a number between 0 and 1");
		}

		if (k <= 0) {
			throw new IllegalArgumentException("The value of k must be a positive integer");
		}

		// k is compared with the number of samples per window.
		if (k > windowLength / regularInterval) {
			throw new IllegalArgumentException("The value of k must be less than the window size");
		}

		// With regularInterval 10 and minWindows 5, historyLength must exceed 50.
		if (minWindows * regularInterval >= historyLength) {
			throw new IllegalArgumentException("History length can not support the number of windows requested.");
		}

		// windowLength 60, k 3 and interval 10 need a historyLength of at least 90.
		if (windowLength + k * regularInterval > historyLength) {
			throw new IllegalArgumentException(
					"History length must be at least windowSize + k = " + (windowLength + k));
		}
		this.confidence = confidence;
		this.k = k;
		this.minWindows = minWindows;

		final int historySampleCount = (int) (historyLength / regularInterval);
		// The history holds historyLength / regularInterval samples; 200 and 10 give 20.
		this.windowBuffer = new WindowedBuffer(historySampleCount, 0.0);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.ibm.research.time_series.forecasting.anomaly.windowed.AbstractWindowedAnomalyDetector#isAnomalyRegularized(long,
	 * double)
	 */
	@Override
	protected boolean isAnomalyRegularized(long time, double value) {
		windowBuffer.append(value);
		final int appendCount = windowBuffer.getAppendCount();
		final int bufferSize = windowBuffer.getBufferSize();
		// Index of the newest sample held; once the buffer is full it stays at bufferSize - 1.
		final int maxStart = Math.min(appendCount, bufferSize) - 1;
		boolean anomalous = false;
		// No distance is computed until more than one window of samples has arrived.
		if (appendCount <= windowSampleCount) {
			return false;
		} else {
			final OnlineStats distances = new OnlineStats();
			final double[] vals = windowBuffer.getWindowedBuffer();
			// loop over every previous historical window and find its distance to the latest window
			final int maxSearchWalk = maxStart - windowSampleCount + 1;
			final List<Double> distanceList = new ArrayList<>();
			for (int i = 0; i < maxSearchWalk; i++) {
				final double distance = windowDistance(vals, i, maxSearchWalk);
				distanceList.add(distance);
				distances.addSample(distance);
			}

			// The k smallest distances are averaged; fewer are used when fewer windows exist.
			Collections.sort(distanceList);
			double distance = 0;
			final int segCount = Math.min(k, distanceList.size());
			for (int i = 0; i < segCount; i++) {
				distance += distanceList.get(i);
			}
			distance /= segCount;

			// Share of past scores, under a normal fit, that lie below this one. It is read before
			// the update, so the current score does not judge itself.
			final double conf = distanceDistribution.cumulativeProbability(distance);

			// mark as anomaly
			anomalous = distanceDistribution.getSampleCount() >= minWindows && conf > confidence;
			distanceDistribution.updateModel(distance);
		}
		return anomalous;
	}

	private double windowDistance(double[] vals, int first, int second) {
		double sum = 0;
		for (int i = 0; i < windowSampleCount; i++) {
			final double diff = vals[first++] - vals[second++];
			// Summing squared differences and taking the root gives the Euclidean distance between
			// the two windows.
			sum += diff * diff;
		}
		return Math.sqrt(sum);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.ibm.research.time_series.forecasting.anomaly.windowed.AbstractWindowedAnomalyDetector#resetDetector()
	 */
	@Override
	public void resetDetector() {
		super.resetDetector();
		windowBuffer.clear();
		distanceDistribution.resetModel();
	}
}
