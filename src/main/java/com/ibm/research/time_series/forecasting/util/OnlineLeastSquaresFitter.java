/*
 * Fits y = intercept + slope * x by ordinary least squares. The fit is kept as four running sums
 * (of x, y, x² and xy) and a point count, so each update and each query take constant time. With a
 * positive history length, the last historyLength points sit in two ring arrays, giving a
 * sliding-window fit. Before a point's slot is overwritten, its terms are subtracted from the
 * sums. Otherwise the sums grow over every point. Slope and intercept are recomputed from the sums
 * on each call.
 */
package com.ibm.research.time_series.forecasting.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Online simple linear regression y = intercept + slope * x. With a history length the fit covers
 * only the most recent points; otherwise all points.
 */
public class OnlineLeastSquaresFitter implements Serializable, Cloneable {
	private static final long serialVersionUID = 6513813590768437108L;

	/**
	 * A value of 0 or less leaves xHistory and yHistory null, and the fit then never drops a
	 * point.
	 */
	private final int historyLength;
	private double[] xHistory;
	private double[] yHistory;
	/**
	 * sampleCount counts every update since reset and chooses the ring slot. pointCount counts the
	 * points now in the sums and stops at historyLength in window mode.
	 */
	private int sampleCount = 0;
	private int pointCount = 0;
	private double sumX, sumY, sumXX, sumXY;

	public OnlineLeastSquaresFitter() {
		this(0);
	}

	/**
	 * @param historyLength the number of most recent points fitted, 0 or less for all points
	 */
	public OnlineLeastSquaresFitter(int historyLength) {
		this.historyLength = historyLength;
		if (historyLength > 0) {
			xHistory = new double[historyLength];
			yHistory = new double[historyLength];
		}
	}

	public void updateModel(double x, double y) {
		if (historyLength > 0) {
			// With historyLength 3, the fourth point has sampleCount 3 and goes to slot 0, which
			// holds the first point.
			int slot = sampleCount % historyLength;
			// The oldest point leaves the sums only once the window is full; before that, each
			// slot is written for the first time.
			if (pointCount == historyLength) {
				remove(xHistory[slot], yHistory[slot]);
			}
			xHistory[slot] = x;
			yHistory[slot] = y;
		}
		sumX += x;
		sumY += y;
		sumXX += x * x;
		sumXY += x * y;
		pointCount++;
		sampleCount++;
	}

	private void remove(double x, double y) {
		sumX -= x;
		sumY -= y;
		sumXX -= x * x;
		sumXY -= x * y;
		pointCount--;
	}

	/**
	 * y must have at least x.length entries, and any extra y values are ignored.
	 */
	public void updateModel(double[] x, double[] y) {
		for (int i = 0; i < x.length; i++)
			updateModel(x[i], y[i]);
	}

	/**
	 * @return the slope, NaN until two points with different x are fitted
	 */
	public double getSlope() {
		// d = n·Σx² − (Σx)² is zero when all x are equal. For points (0,1), (1,3), (2,5): n 3, Σx
		// 3, Σy 9, Σx² 5, Σxy 13. Then d = 15 − 9 = 6, slope = (39 − 27)/6 = 2 and intercept = (9
		// − 6)/3 = 1.
		double d = pointCount * sumXX - sumX * sumX;
		if (pointCount < 2 || d == 0)
			return Double.NaN;
		return (pointCount * sumXY - sumX * sumY) / d;
	}

	public double getIntercept() {
		double slope = getSlope();
		// Without a slope, the intercept falls back to the mean of y, so it is defined from a
		// single point.
		if (Double.isNaN(slope))
			return pointCount == 0 ? Double.NaN : sumY / pointCount;
		return (sumY - slope * sumX) / pointCount;
	}

	public double valueAt(double x) {
		// This stays NaN until the slope is defined, even when getIntercept already returns the
		// mean.
		return getIntercept() + getSlope() * x;
	}

	/**
	 * @return the number of points given since creation or reset
	 */
	public int getSampleCount() {
		return sampleCount;
	}

	public boolean isInitialized() {
		return !Double.isNaN(getSlope());
	}

	/**
	 * The history arrays are not cleared. Both counters restart, so each slot is rewritten before
	 * it can be subtracted again.
	 */
	public void resetModel() {
		sampleCount = 0;
		pointCount = 0;
		sumX = sumY = sumXX = sumXY = 0;
	}

	@Override
	public OnlineLeastSquaresFitter clone() {
		try {
			OnlineLeastSquaresFitter clone = (OnlineLeastSquaresFitter) super.clone();
			if (xHistory != null) {
				clone.xHistory = xHistory.clone();
				clone.yHistory = yHistory.clone();
			}
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	@Override
	public int hashCode() {
		int result = historyLength;
		result = 31 * result + sampleCount;
		result = 31 * result + Double.hashCode(sumX);
		result = 31 * result + Double.hashCode(sumY);
		result = 31 * result + Double.hashCode(sumXX);
		result = 31 * result + Double.hashCode(sumXY);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		OnlineLeastSquaresFitter o = (OnlineLeastSquaresFitter) obj;
		return historyLength == o.historyLength && sampleCount == o.sampleCount && pointCount == o.pointCount
				&& Double.compare(sumX, o.sumX) == 0 && Double.compare(sumY, o.sumY) == 0
				&& Double.compare(sumXX, o.sumXX) == 0 && Double.compare(sumXY, o.sumXY) == 0
				&& Arrays.equals(xHistory, o.xHistory) && Arrays.equals(yHistory, o.yHistory);
	}

	@Override
	public String toString() {
		return "OnlineLeastSquaresFitter [intercept=" + getIntercept() + ", slope=" + getSlope() + ", samples="
				+ sampleCount + "]";
	}
}
