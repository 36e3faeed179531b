/*
 * Trains an unconstrained k-means model in which the distance between two bound time series is
 * whatever the supplied binary function returns. buildModel refines the given starting centroids
 * with the inherited computeCentroids, then scores the resulting clusters with
 * TimeSeriesClusteringModel.perClusterMetrics. It packs the centroids, the metrics and the same
 * distance function into a NonConstraintKMeansModel, so the model measures distance exactly as
 * training did.
 */
package com.ibm.research.time_series.ml.clustering.k_means;

import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.ml.clustering.TimeSeriesClusteringModel;
import com.ibm.research.time_series.ml.clustering.k_means.containers.NonConstraintKMeansModel;
import com.ibm.research.time_series.ml.clustering.k_means.functions.DistanceComputer;
import com.ibm.research.time_series.ml.clustering.k_means.functions.WeightedSumFunction;

import java.io.Serializable;
import java.util.List;

class NonConstraintKMeans<V> extends KMeansComputer<V> implements Serializable {
    /**
     * Serves two purposes: computeTimeSeriesDistance delegates to it, and it is handed unchanged
     * to the returned model.
     */
    private BinaryMapFunction<BoundTimeSeries<V>,BoundTimeSeries<V>,Double> distanceOp;

    NonConstraintKMeans(BinaryMapFunction<BoundTimeSeries<V>,BoundTimeSeries<V>,Double> distanceOp) {
        this.distanceOp = distanceOp;
    }

    final NonConstraintKMeansModel<V> buildModel(MultiTimeSeries<?, V> series,
                                                 List<BoundTimeSeries<V>> centroids,
                                                 WeightedSumFunction<V> weightedSumOp,
                                                 int maxIterations,
                                                 double convergence) {
        List<BoundTimeSeries<V>> clusteredCentroids = computeCentroids(series, centroids, weightedSumOp, maxIterations, convergence, false);

        // Metrics are computed against the refined centroids, not the starting ones, with
        // distances routed through this class's computeTimeSeriesDistance.
        List<List<Double>> clusterMetrics = TimeSeriesClusteringModel.perClusterMetrics(series, clusteredCentroids, (timeSeries1, timeSeries2) -> this.computeTimeSeriesDistance(timeSeries1, timeSeries2));

        // perClusterMetrics yields five per-centroid lists that are taken by position as
        // intra-cluster distance, inter-cluster distance, silhouette coefficient, cluster
        // distribution and sum of squares, so the indices must match the constructor's parameter
        // order.
        return new NonConstraintKMeansModel<V>(distanceOp, clusteredCentroids, clusterMetrics.get(0), clusterMetrics.get(1), clusterMetrics.get(2), clusterMetrics.get(3), clusterMetrics.get(4));
    }

    @Override
    public Double computeTimeSeriesDistance(BoundTimeSeries<V> series1, BoundTimeSeries<V> series2) {
        return distanceOp.evaluate(series1, series2);
    }
}
