/*
 * Orders algorithm namespace strings for execution. Names in the fixed priority list sort by their
 * position there, and any other name sorts before all listed ones. A static check at class load
 * requires every known algorithm's namespace to be in the list, so an algorithm added without a
 * rank stops the class from initializing.
 */
package com.ibm.research.time_series.ml.analytics;

import com.ibm.research.time_series.ml.anomaly_detection.AlarmUtil$KnownAlgorithms;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Helper class to ensure that we execute the algorithms in a consistent order.
 */
public class AlgorithmOrderComparator implements Serializable, Comparator<String> {

    private static final long serialVersionUID = -7681853386890274868L;

    private static final List<String> executionPriority = Arrays.asList(AlarmUtil$KnownAlgorithms.ROBUST_BOUNDS.getUniqueNameSpace(),
            AlarmUtil$KnownAlgorithms.SIMPLE_ROBUST_BOUNDS.getUniqueNameSpace(),
            AlarmUtil$KnownAlgorithms.FLAT_LINE.getUniqueNameSpace(),
            AlarmUtil$KnownAlgorithms.FORECASTING_BOUNDS.getUniqueNameSpace(),
            AlarmUtil$KnownAlgorithms.FINITE_DOMAIN.getUniqueNameSpace(),
            AlarmUtil$KnownAlgorithms.PREDOMINANT_RANGE.getUniqueNameSpace(),
            AlarmUtil$KnownAlgorithms.DISCRETE_VALUES.getUniqueNameSpace(),
            AlarmUtil$KnownAlgorithms.VARIANT_INVARIANT.getUniqueNameSpace(),
            AlarmUtil$KnownAlgorithms.GRANGER.getUniqueNameSpace()
        );

    static { // Static initializer just to ensure that the lists are in sync
        // A missing namespace throws IllegalStateException during class initialization, so the
        // first use of the class fails with ExceptionInInitializerError.
        for (AlarmUtil$KnownAlgorithms algorithm : AlarmUtil$KnownAlgorithms.values()) {
            final String uniqueAlgorithmName = algorithm.getUniqueNameSpace();
            if (!executionPriority.contains(uniqueAlgorithmName)) {
                throw new IllegalStateException(String.format("Algorithm %s is not in the execution priority list", uniqueAlgorithmName));
            }
        }
    }

    @Override
    public int compare(String scoreFunction1, String scoreFunction2) {
        // An unlisted name gets -1 against a listed one, so it comes first, and two unlisted names
        // compare as 0.
        boolean isAlgorithm1DefaultAlgorithm = executionPriority.contains(scoreFunction1);
        boolean isAlgorithm2DefaultAlgorithm = executionPriority.contains(scoreFunction2);

        if(isAlgorithm1DefaultAlgorithm && isAlgorithm2DefaultAlgorithm) {
            // Index difference: ROBUST_BOUNDS (0) against GRANGER (8) gives -8, so ROBUST_BOUNDS
            // comes first. Indexes stay small, so the subtraction cannot overflow.
            return executionPriority.indexOf(scoreFunction1) - executionPriority.indexOf(scoreFunction2);
        }

        // Ultimately we want specified algorithms to evaluate first
        return isAlgorithm1DefaultAlgorithm ? 1 : isAlgorithm2DefaultAlgorithm ? -1 : 0;
    }
}
