package com.ibm.research.time_series.ml.clustering.k_means;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.ml.clustering.k_means.functions.DistanceComputer;
import com.ibm.research.time_series.ml.clustering.k_means.functions.WeightedSumFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class KMeansUtils {
    /**
     * Compute a new centroid
     *
     * @param series1  first time series
     * @param series2  second time series
     * @param weight1  weight of the first time series
     * @param weight2  weight of the second time series
     * @param function the sum operation
     * @param <T>      value type
     * @return the weighted sum of the values of the time series
     */
    public static <T> BoundTimeSeries<T> computeNewCentroid(ObservationCollection<T> series1, ObservationCollection<T> series2, double weight1, double weight2, WeightedSumFunction<T> function) {
        List<Observation<T>> series1ValueList = new ArrayList<>(series1.toCollection());
        List<Observation<T>> series2ValueList = new ArrayList<>(series2.toCollection());

        TSBuilder<T> resultTS = Observations.newBuilder();
        for(int i=0; i < series1.size(); i++) {
            Observation<T> observation1 = series1ValueList.get(i);
            Observation<T> observation2 = series2ValueList.get(i);
            resultTS.add(observation1.getTimeTick(), function.apply(observation1.getValue(), observation2.getValue(), weight1, weight2));
        }

        return resultTS.result();
    }

    /**
     * Given a multi time series, compute the seed centroids using the K means++ method
     * @param multiSeries given multi time series
     * @param distanceOp the distance operation
     * @param centroidCount number of centroids
     * @param <V> value type
     * @return a list of seed centroids
     */
    public static <V> List<BoundTimeSeries<V>> computeSeedCentroids(final MultiTimeSeries<?, V> multiSeries, final DistanceComputer<V> distanceOp, int centroidCount){
        return computeSeedCentroids(multiSeries, distanceOp, centroidCount, null);
    }

    /**
     * Given a multi time series, compute the seed centroids using the K means++ method
     * @param multiSeries given multi time series
     * @param distanceOp the distance operation
     * @param centroidCount number of centroids
     * @param seed seed for random operation
     * @param <V> value type
     * @return a list of seed centroids
     */
    public static <V> List<BoundTimeSeries<V>> computeSeedCentroids(final MultiTimeSeries<?, V> multiSeries, final DistanceComputer<V> distanceOp, int centroidCount, Long seed) {
        // initialize a random number generator
        final Random generator = seed == null ? new Random() : new Random(seed);
        // initialize the list of series
        final List<Map.Entry<?, BoundTimeSeries<V>>> allSeries;
        // get all the time series
        allSeries = multiSeries.materialize()
                .entrySet()
                .parallelStream()
                .collect(Collectors.toList());
        // first centroid is chosen uniformly at random from the datapoints that we are clustering
        // get a time series at index randomly picked by the random generator between 0 and the number of time series - 1
        final BoundTimeSeries<V> seedCentroid = allSeries.get(generator.nextInt(allSeries.size())).getValue();

        final List<BoundTimeSeries<V>> centroids = new ArrayList<>();
        centroids.add(seedCentroid);
        for (int centroid_index = 0; centroid_index < centroidCount - 1; centroid_index++) {
            // compute distances
            final Map<?, Pair<Double, BoundTimeSeries<V>>> weights = multiSeries.reduce(new UnaryReducer<V, Pair<Double, BoundTimeSeries<V>>>() {
                @Override
                public final Pair<Double, BoundTimeSeries<V>> reduceSegment(final Segment<V> segment) {
                    // compute the minimum distance from a centroid to a given time series
                    final double minDistance = centroids.stream()
                            .mapToDouble(centroid -> distanceOp.computeTimeSeriesDistance(centroid, segment))
                            .min()
                            .getAsDouble();

                    return new Pair<>(minDistance, segment);
                }
            });
            // compute the sum of all weights
            final double sumOfWeights = weights.values()
                    .stream()
                    .filter(weightedSegment -> !Double.isNaN(weightedSegment.left))
                    .mapToDouble(weightedSegment -> weightedSegment.left)
                    .sum();

            // if the sum is 0, pick a random series at random
            BoundTimeSeries<V> boundTimeSeries = sumOfWeights == 0 ?
                    new ArrayList<>(weights.values()).get(generator.nextInt(weights.size())).right : null;

            while (boundTimeSeries == null) {
                final List<BoundTimeSeries<V>> nextCentroids = weights.entrySet()
                        .stream()
                        .flatMap(weightedTimeSeriesEntry -> {
                            // pick each series with a probability proportional to its weight
                            if (generator.nextDouble() < weightedTimeSeriesEntry.getValue().left / sumOfWeights) {
                                return Stream.of(weightedTimeSeriesEntry.getValue().right);
                            }

                            return Stream.empty();
                        })
                        .collect(Collectors.toList());

                // check if a time series was not picked at random by checking the number of series picked
                if (nextCentroids.size() != 0) {
                    // pick a series randomly
                    final BoundTimeSeries<V> series = nextCentroids.get(generator.nextInt(nextCentroids.size()));
                    // only accept it if it is not empty
                    boundTimeSeries = series.isEmpty() ? null : series;
                }
            }

            centroids.add(boundTimeSeries);
        }

        return centroids;
    }
}
