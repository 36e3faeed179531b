/*
 * Exposes the Java statistical reducers to Scala through the shared MODULE$ instance. It maps
 * Scala Option arguments for the augmented Dickey-Fuller reducer onto the matching Java overload
 * and passes the Granger reducer through with a cast.
 */
package com.ibm.research.time_series.transforms.scala_api.reducers;

import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.transforms.reducers.stats.StatReducers;
import com.ibm.research.time_series.transforms.transformers.stats.augmented_dickey_fuller.AugmentedDickeyFullerTest;
import com.ibm.research.time_series.transforms.transformers.stats.granger.GrangerTestResult;

import scala.Function0;
import scala.None$;
import scala.Option;
import scala.runtime.BoxesRunTime;

public final class StatReducers$ {
    public static StatReducers$ MODULE$;

    static {
        new StatReducers$();
    }

    public final UnaryReducer<Object, AugmentedDickeyFullerTest> adf(Option<Object> lags, Option<Object> threshold) {
        Object reducer;
        // The no-argument overload is used only when both options are empty. If either option is
        // given, the two-argument overload receives a fallback for the other.
        if (lags.isEmpty() && threshold.isEmpty()) {
            reducer = StatReducers.adf();
        } else {
            // a missing lag count falls back to 0, a missing threshold to -3.45
            reducer = StatReducers.adf(BoxesRunTime.unboxToInt(lags.getOrElse((Function0)(() -> {
                return BoxesRunTime.unboxToInt((Object)null);
            }))), BoxesRunTime.unboxToDouble(threshold.getOrElse((Function0)(() -> {
                return -3.45D;
            }))));
        }

        return (UnaryReducer)reducer;
    }

    /**
     * Both adf defaults are None, so calling adf with no arguments picks the no-argument Java
     * reducer.
     */
    public final Option<Object> adf$default$1() {
        return (Option) None$.MODULE$;
    }

    public final Option<Object> adf$default$2() {
        return (Option) None$.MODULE$;
    }

    public final BinaryReducer<Object, Object, GrangerTestResult> granger(int lag) {
        return (BinaryReducer)StatReducers.granger(lag);
    }

    /**
     * Private, so MODULE$, set here during class initialization, holds the only instance.
     */
    private StatReducers$() {
        MODULE$ = this;
    }
}
