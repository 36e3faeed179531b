package com.ibm.research.time_series.ml.anomaly_detection;

/**
 * The anomaly detection algorithms known to the system, each with the unique name space under
 * which its models and results are reported.
 */
public enum AlarmUtil$KnownAlgorithms {
    ROBUST_BOUNDS("robustBounds"),
    SIMPLE_ROBUST_BOUNDS("simpleRobustBounds"),
    FLAT_LINE("flatLine"),
    FORECASTING_BOUNDS("forecastingBounds"),
    FINITE_DOMAIN("finiteDomain"),
    PREDOMINANT_RANGE("predominantRange"),
    DISCRETE_VALUES("discreteValues"),
    VARIANT_INVARIANT("variantInvariant"),
    GRANGER("granger");

    private final String uniqueNameSpace;

    private AlarmUtil$KnownAlgorithms(final String uniqueNameSpace) {
        this.uniqueNameSpace = uniqueNameSpace;
    }

    /**
     * @return the unique name of the algorithm
     */
    public String getUniqueNameSpace() {
        return uniqueNameSpace;
    }
}
