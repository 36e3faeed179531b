package com.ibm.research.time_series.forecasting.anomaly.pointwise;

import com.ibm.research.time_series.forecasting.anomaly.IAnomalyDetector;

import java.io.Serializable;

/**
 * An anomaly detector is an online process that checks time, value pairs to determine whether they are anomalies.
 */
public interface IPointwiseAnomalyDetector extends IAnomalyDetector, Serializable {

}
