package com.ibm.research.time_series.transforms.reducers.distance.dl.algorithm;

import java.util.Iterator;

/**
 * Computes the distance between two sequences given as iterators with their lengths.
 *
 * @param <T> the element type
 */
public interface IDistanceCalculator<T> {
    double computeDistance(Iterator<T> firstIterator, Iterator<T> secondIterator, int firstLength, int secondLength);
}
