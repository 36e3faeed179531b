/*
 * Trains k-means on series that are compared point by point. computeTimeSeriesDistance drops
 * timestamps and gives the two value lists to DynamicTimeWarping's non-warped distance, using the
 * stored value distance. The inherited KMeansComputer iterations use that distance both to assign
 * series and to measure how far centroids shift. buildModel runs those iterations in constrained
 * mode, scores the final centroids with the same distance, and packs everything into a
 * ConstraintKMeansModel.
 */
package com.ibm.research.time_series.ml.clustering.k_means;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.ml.clustering.TimeSeriesClusteringModel;
import com.ibm.research.time_series.ml.clustering.k_means.containers.ConstraintKMeansModel;
import com.ibm.research.time_series.ml.clustering.k_means.functions.WeightedSumFunction;
import com.ibm.research.time_series.transforms.reducers.distance.dtw.algorithm.DynamicTimeWarping;
import com.ibm.research.time_series.transforms.reducers.distance.dtw.algorithm.IObjectDistanceCalculator;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

/**
 * K-means over series of the same length: the distance is the sum of the value distances taken
 * point by point, and centroids are blended point by point.
 */
class ConstraintKMeans<V> extends KMeansComputer<V> implements Serializable {
    /**
     * Distance between two values. It is also handed to the returned model, so the model compares
     * series the same way training did.
     */
    private IObjectDistanceCalculator<V> distanceOp;

    ConstraintKMeans(IObjectDistanceCalculator<V> distanceOp) {
        this.distanceOp = distanceOp;
    }

    final ConstraintKMeansModel<V> buildModel(MultiTimeSeries<?, V> series,
                                              List<BoundTimeSeries<V>> centroids,
                                              WeightedSumFunction<V> weightedSumOp,
                                              int maxIterations,
                                              double convergence) {
        // Passing true makes KMeansComputer throw, rather than partly blend, when a member's
        // length differs from the centroid it joins.
        List<BoundTimeSeries<V>> clusteredCentroids = computeCentroids(series, centroids, weightedSumOp, maxIterations, convergence, true);

        // perClusterMetrics returns five lists. They are read below by index 0 to 4 and passed in
        // the order of the model constructor's metric parameters: intra-cluster distance,
        // inter-cluster distance, silhouette coefficient, distribution and sum of squares.
        List<List<Double>> clusterMetrics = TimeSeriesClusteringModel.perClusterMetrics(series, clusteredCentroids, (timeSeries1, timeSeries2) -> this.computeTimeSeriesDistance(timeSeries1, timeSeries2));

        return new ConstraintKMeansModel<V>(distanceOp, clusteredCentroids, clusterMetrics.get(0), clusterMetrics.get(1), clusterMetrics.get(2), clusterMetrics.get(3), clusterMetrics.get(4));
    }

    @Override
    public Double computeTimeSeriesDistance(BoundTimeSeries<V> series1, BoundTimeSeries<V> series2) {
        // Only value order counts, so the first value of one series is compared with the first
        // value of the other, and so on.
        return new DynamicTimeWarping<>(distanceOp).computeNonTimeWarpedDistance(
                series1.stream().map(Observation::getValue).collect(Collectors.toList()),
                series2.stream().map(Observation::getValue).collect(Collectors.toList()));
    }
}
