package com.ibm.research.time_series.transforms.reducers.distance.dl.algorithm;

import java.io.Serializable;
import java.util.List;

/**
 * Decides whether two elements match and, for the cost-function form of
 * {@link DamerauLevenshtein}, gives the cost of each edit for the current window of elements.
 *
 * @param <T> the element type
 */
public interface IMatcher<T> extends Serializable {
    boolean match(T first, T second);

    double getInsertCost(List<T> window);

    double getDeleteCost(List<T> window);

    double getSubstituteCost(List<T> window);

    double getTransposeCost(List<T> window);
}
