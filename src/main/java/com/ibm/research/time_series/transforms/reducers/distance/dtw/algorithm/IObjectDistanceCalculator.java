/*
 * Supplies the point-wise distance that dynamic time warping adds into each cost cell.
 */
package com.ibm.research.time_series.transforms.reducers.distance.dtw.algorithm;

import java.io.Serializable;

public interface IObjectDistanceCalculator<T> extends Serializable {
    double distance(T t1, T t2);
}
