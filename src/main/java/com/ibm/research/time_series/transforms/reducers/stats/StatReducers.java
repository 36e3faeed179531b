/*
 * Static factories that expose the package-private reducers: three ways to build the Dickey-Fuller
 * reducer and one for Granger causality.
 */
package com.ibm.research.time_series.transforms.reducers.stats;

import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.transforms.transformers.stats.augmented_dickey_fuller.AugmentedDickeyFullerTest;
import com.ibm.research.time_series.transforms.transformers.stats.granger.GrangerTestResult;

public class StatReducers {
    public static UnaryReducer<Double, AugmentedDickeyFullerTest> adf(int lag, double pValue) {
        return new AugmentedDickeyFuller(lag, pValue);
    }

    /**
     * The lag is derived per segment as floor(cbrt(size - 1)).
     */
    public static UnaryReducer<Double, AugmentedDickeyFullerTest> adf(double pValue) {
        return new AugmentedDickeyFuller(pValue);
    }

    /**
     * The threshold defaults to -3.45, and the lag is derived per segment.
     */
    public static UnaryReducer<Double, AugmentedDickeyFullerTest> adf() {
        return new AugmentedDickeyFuller();
    }

    /**
     * A lag below 1 throws TSRuntimeException here.
     */
    public static BinaryReducer<Double, Double, GrangerTestResult> granger(int lag) {
        return new GrangerCausality(lag);
    }
}
