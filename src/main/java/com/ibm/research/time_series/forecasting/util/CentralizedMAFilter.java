package com.ibm.research.time_series.forecasting.util;

/**
 * Centered moving average filters, used to estimate a trend over whole seasons.
 */
public class CentralizedMAFilter {

	/**
	 * @param length the season length
	 * @return the weights of a centered moving average over one season: length weights of
	 *         1/length when length is odd, or length+1 weights with halves at both ends (a 2 x
	 *         length moving average) when it is even
	 */
	public static double[] createCentralizedMAFilter(int length) {
		if (length <= 0)
			throw new IllegalArgumentException("filter length must be positive: " + length);
		double[] filter;
		if ((length & 1) == 1) {
			filter = new double[length];
			java.util.Arrays.fill(filter, 1.0 / length);
		} else {
			filter = new double[length + 1];
			java.util.Arrays.fill(filter, 1.0 / length);
			filter[0] = filter[length] = 0.5 / length;
		}
		return filter;
	}

	/**
	 * @return the filtered data, NaN where the filter does not fit within the data
	 */
	public static double[] applyCentralizedMAFilter(double[] data, double[] filter) {
		int half = filter.length / 2;
		double[] result = new double[data.length];
		for (int i = 0; i < data.length; i++) {
			if (i - half < 0 || i + half >= data.length) {
				result[i] = Double.NaN;
			} else {
				double v = 0;
				for (int j = 0; j < filter.length; j++)
					v += filter[j] * data[i - half + j];
				result[i] = v;
			}
		}
		return result;
	}

	/**
	 * Like {@link #applyCentralizedMAFilter(double[], double[])}, but near the edges, and around
	 * NaN values, the weights that fall on data are rescaled to sum to 1.
	 */
	public static double[] applyCentralizedMAFilterNoNaN(double[] data, double[] filter) {
		int half = filter.length / 2;
		double[] result = new double[data.length];
		for (int i = 0; i < data.length; i++) {
			double v = 0, w = 0;
			for (int j = 0; j < filter.length; j++) {
				int k = i - half + j;
				if (k >= 0 && k < data.length && !Double.isNaN(data[k])) {
					v += filter[j] * data[k];
					w += filter[j];
				}
			}
			result[i] = w == 0 ? Double.NaN : v / w;
		}
		return result;
	}
}
