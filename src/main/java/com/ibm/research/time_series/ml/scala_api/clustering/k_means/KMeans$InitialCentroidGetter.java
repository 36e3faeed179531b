/*
 * Strategy for choosing starting centroids: given the series to cluster and a distance between
 * series, it returns the seed bound series that KMeans$ trains from.
 */
package com.ibm.research.time_series.ml.scala_api.clustering.k_means;

import com.ibm.research.time_series.core.scala_api.multi_timeseries.ScalaMultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.ml.clustering.k_means.functions.DistanceComputer;

public  interface KMeans$InitialCentroidGetter<T> {
    public abstract scala.collection.Iterable<BoundTimeSeries<T>> get (
            ScalaMultiTimeSeries<?, T> mts, DistanceComputer<T> distanceComputer);
          
}
