/*
 * Initialization variants. computeModelParameters uses detrendV1 for any version up to Version1's,
 * Undefined included, and detrendV2 otherwise.
 */
package com.ibm.research.time_series.forecasting.algorithms.HW;

public enum HWSAlgorithm$InitializationVersion
{
    Undefined(0), Version1(HWSAlgorithm.INITIALIZATION_VERSION_V1), Version2(
        HWSAlgorithm.INITIALIZATION_VERSION_V2);

    HWSAlgorithm$InitializationVersion(int v)
    {
        this.version = v;
    }

    int version;
}
