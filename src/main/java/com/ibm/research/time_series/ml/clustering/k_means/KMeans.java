package com.ibm.research.time_series.ml.clustering.k_means;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.ml.clustering.k_means.containers.ConstraintKMeansModel;
import com.ibm.research.time_series.ml.clustering.k_means.containers.NonConstraintKMeansModel;
import com.ibm.research.time_series.ml.clustering.k_means.functions.WeightedSumFunction;
import com.ibm.research.time_series.transforms.reducers.distance.dtw.algorithm.IObjectDistanceCalculator;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry points to train k-means models over a multi time series.
 */
public class KMeans {
    /**
     * the iterations also stop here if the centroids never settle
     */
    private static final int MAX_ITERATIONS = 100;

    /**
     * Train k-means over series of the same length, comparing them point by point.
     *
     * @param multiSeries          the series to cluster
     * @param distanceOp           distance between two values
     * @param weightedSumOp        blends two values by their weights
     * @param initialCentroids     the starting centroids (the first numClusters are used)
     * @param numClusters          number of clusters
     * @param convergenceThreshold the training stops once no centroid moves by more than this
     * @param <T>                  value type
     * @return the trained model
     */
    public static <T> ConstraintKMeansModel<T> trainConstraint(MultiTimeSeries<?, T> multiSeries,
                                                               IObjectDistanceCalculator<T> distanceOp,
                                                               WeightedSumFunction<T> weightedSumOp,
                                                               List<BoundTimeSeries<T>> initialCentroids,
                                                               int numClusters,
                                                               double convergenceThreshold) {
        return new ConstraintKMeans<>(distanceOp).buildModel(multiSeries, firstCentroids(initialCentroids, numClusters), weightedSumOp, MAX_ITERATIONS, convergenceThreshold);
    }

    /**
     * Train k-means with a distance between whole series, which may differ in length.
     *
     * @param multiSeries          the series to cluster
     * @param distanceOp           distance between two series
     * @param weightedSumOp        blends two values by their weights
     * @param initialCentroids     the starting centroids (the first numClusters are used)
     * @param numClusters          number of clusters
     * @param convergenceThreshold the training stops once no centroid moves by more than this
     * @param <T>                  value type
     * @return the trained model
     */
    public static <T> NonConstraintKMeansModel<T> trainNonConstraint(MultiTimeSeries<?, T> multiSeries,
                                                                     BinaryMapFunction<BoundTimeSeries<T>, BoundTimeSeries<T>, Double> distanceOp,
                                                                     WeightedSumFunction<T> weightedSumOp,
                                                                     List<BoundTimeSeries<T>> initialCentroids,
                                                                     int numClusters,
                                                                     double convergenceThreshold) {
        return new NonConstraintKMeans<>(distanceOp).buildModel(multiSeries, firstCentroids(initialCentroids, numClusters), weightedSumOp, MAX_ITERATIONS, convergenceThreshold);
    }

    private static <T> List<BoundTimeSeries<T>> firstCentroids(List<BoundTimeSeries<T>> initialCentroids, int numClusters) {
        if (initialCentroids.size() < numClusters) {
            throw new TSRuntimeException("k-means needs " + numClusters + " initial centroids, got " + initialCentroids.size());
        }
        return new ArrayList<>(initialCentroids.subList(0, numClusters));
    }
}
