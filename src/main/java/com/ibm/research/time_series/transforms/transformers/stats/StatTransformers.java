package com.ibm.research.time_series.transforms.transformers.stats;

import com.ibm.research.time_series.core.transform.BinaryTransform;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.transforms.transformers.stats.augmented_dickey_fuller.AugmentedDickeyFullerTest;
import com.ibm.research.time_series.transforms.transformers.stats.granger.GrangerTestResult;
import com.ibm.research.time_series.transforms.transformers.stats.ljung_box.LjungBoxTest;

/**
 * Static factory methods for statistical tests
 *
 */
public class StatTransformers
{
	
	/**
	 * Augmented Dickey-Fuller (ADF) t-statistic test
	 * @param window the sliding window size
	 * @param step the step to move the sliding window
	 * @param lag The lag for the test
	 * @param pValue the p value to use in the calculation
	 * @return the ADF result in {@link AugmentedDickeyFullerTest}
	 */
	public static UnaryTransform<Double, AugmentedDickeyFullerTest> augmentedDickeyFuller(long window, long step, int lag, double pValue)
	{
		// Returns a deprecated transform. Each time segment needs more than 2*lag+3 values.
		return new AugmentedDickeyFuller(window, step, lag, pValue);
	}
	
	/**
	 * Granger Causality Test
	 * @param window the sliding window size
	 * @param step the step to move the sliding window
	 * @param lag The lag for the test
	 * @return the Granger test result in {@link GrangerTestResult}
	 */
	public static BinaryTransform<Double, Double, GrangerTestResult> grangerCausality(long window, long step, int lag)
	{
		// Any lag below 1, short window or failed regression gives a result of all zeros rather
		// than an exception.
		return new GrangerCausality(window, step, lag);
	}
	
	/**
	 * Ljung-Box model test
	 * @param window the sliding window size
	 * @param step the step to move the sliding window
	 * @param numLags The maximum number of lags
	 * @param period the time offset between successive lags
	 * @return the Ljung Box test result in {@link LjungBoxTest}
	 */
	public static UnaryTransform<Double, LjungBoxTest> ljungBox(long window, long step, int numLags, long period)
	{
		// Windows are evaluated from the requested start in time units. step must be positive, and
		// window must differ from every lag*period up to numLags.
		return new LjungBox(window, step, numLags, period);
	}
}
