/*
 * Gives Scala callers the statistical tests through the singleton MODULE$, which the static block
 * sets. Each method passes its lag bounds and other arguments unchanged to the static method of
 * the same name in the Java StatTransformers class, then retypes the input positions to Object.
 * grangerCausality returns a BinaryTransform, so both of its input types are retyped. No parameter
 * here has a default.
 */
package com.ibm.research.time_series.transforms.scala_api.transformers;

import com.ibm.research.time_series.core.transform.BinaryTransform;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.transforms.transformers.stats.augmented_dickey_fuller.AugmentedDickeyFullerTest;
import com.ibm.research.time_series.transforms.transformers.stats.granger.GrangerTestResult;
import com.ibm.research.time_series.transforms.transformers.stats.ljung_box.LjungBoxTest;

/**
 * Scala wrapper around statistical transforms.
 */
public final class StatTransformers$ {

    private StatTransformers$() {
    }

    public static StatTransformers$ MODULE$;

    public final UnaryTransform<Object, AugmentedDickeyFullerTest> augmentedDickeyFuller(
            long minLag,
            long maxLag,
            int width,
            double significance
    ) {
        return (UnaryTransform<Object, AugmentedDickeyFullerTest>) (UnaryTransform) com.ibm.research.time_series.transforms.transformers.stats.StatTransformers
                .augmentedDickeyFuller(minLag, maxLag, width, significance);
    }

    public final BinaryTransform<Object, Object, GrangerTestResult> grangerCausality(
            long minLag,
            long maxLag,
            int width
    ) {
        return (BinaryTransform<Object, Object, GrangerTestResult>) (BinaryTransform) com.ibm.research.time_series.transforms.transformers.stats.StatTransformers
                .grangerCausality(minLag, maxLag, width);
    }

    /**
     * The argument order differs from augmentedDickeyFuller: freedom comes before width, and width
     * is a long here rather than an int.
     */
    public final UnaryTransform<Object, LjungBoxTest> ljungBox(
            long minLag, long maxLag, int freedom, long width
    ) {
        return (UnaryTransform<Object, LjungBoxTest>) (UnaryTransform) com.ibm.research.time_series.transforms.transformers.stats.StatTransformers
                .ljungBox(minLag, maxLag, freedom, width);
    }

    static {
        MODULE$ = new StatTransformers$();
    }
}
