package com.ibm.research.time_series.ml.clustering.k_means;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.ml.clustering.k_means.functions.DistanceComputer;
import com.ibm.research.time_series.ml.clustering.k_means.functions.WeightedSumFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The k-means iterations (assign each series to its closest centroid, then make each centroid the
 * mean of its members) for a given distance between series.
 *
 * @param <V> value type
 */
public abstract class KMeansComputer<V> implements DistanceComputer<V> {

    @Override
    public abstract Double computeTimeSeriesDistance(BoundTimeSeries<V> series1, BoundTimeSeries<V> series2);

    /**
     * Run k-means from the given centroids.
     *
     * @param series        the series to cluster
     * @param centroids     the initial centroids
     * @param weightedSumOp blends two values by their weights; a centroid is the running weighted
     *                      sum of its members
     * @param maxIterations maximum number of iterations
     * @param convergence   the iterations stop once no centroid moves by more than this distance
     * @param constrained   if true every series must have as many observations as the centroids,
     *                      otherwise a member only blends into the part of the centroid it covers
     * @return the final centroids
     */
    public List<BoundTimeSeries<V>> computeCentroids(MultiTimeSeries<?, V> series,
                                                     List<BoundTimeSeries<V>> centroids,
                                                     WeightedSumFunction<V> weightedSumOp,
                                                     int maxIterations,
                                                     double convergence,
                                                     boolean constrained) {
        List<BoundTimeSeries<V>> allSeries = new ArrayList<>(series.materialize().values());
        List<BoundTimeSeries<V>> current = new ArrayList<>(centroids);
        int[] assignment = null;

        for (int iteration = 0; iteration < maxIterations; iteration++) {
            int[] newAssignment = new int[allSeries.size()];
            for (int i = 0; i < allSeries.size(); i++) {
                double best = Double.POSITIVE_INFINITY;
                for (int c = 0; c < current.size(); c++) {
                    double distance = computeTimeSeriesDistance(current.get(c), allSeries.get(i));
                    if (c == 0 || distance < best) {
                        best = distance;
                        newAssignment[i] = c;
                    }
                }
            }
            if (assignment != null && Arrays.equals(assignment, newAssignment)) {
                break;
            }
            assignment = newAssignment;

            List<BoundTimeSeries<V>> next = new ArrayList<>();
            double maxShift = 0.0;
            for (int c = 0; c < current.size(); c++) {
                BoundTimeSeries<V> centroid = null;
                int count = 0;
                for (int i = 0; i < allSeries.size(); i++) {
                    if (assignment[i] != c) continue;
                    count++;
                    centroid = (centroid == null) ? allSeries.get(i) :
                            blend(centroid, allSeries.get(i), (count - 1) / (double) count, 1.0 / count, weightedSumOp, constrained);
                }
                // a centroid with no member stays where it is
                if (centroid == null) {
                    centroid = current.get(c);
                }
                maxShift = Math.max(maxShift, computeTimeSeriesDistance(current.get(c), centroid));
                next.add(centroid);
            }
            current = next;
            if (maxShift <= convergence) {
                break;
            }
        }
        return current;
    }

    private static <V> BoundTimeSeries<V> blend(BoundTimeSeries<V> centroid, BoundTimeSeries<V> member,
                                                double centroidWeight, double memberWeight,
                                                WeightedSumFunction<V> weightedSumOp, boolean constrained) {
        if (centroid.size() == member.size()) {
            return KMeansUtils.computeNewCentroid(centroid, member, centroidWeight, memberWeight, weightedSumOp);
        }
        if (constrained) {
            throw new TSRuntimeException("constraint k-means needs series of the same length");
        }
        List<Observation<V>> centroidValues = centroid.toList();
        List<Observation<V>> memberValues = member.toList();
        TSBuilder<V> result = Observations.newBuilder();
        for (int i = 0; i < centroidValues.size(); i++) {
            Observation<V> observation = centroidValues.get(i);
            result.add(observation.getTimeTick(), i < memberValues.size() ?
                    weightedSumOp.apply(observation.getValue(), memberValues.get(i).getValue(), centroidWeight, memberWeight) :
                    observation.getValue());
        }
        return result.result();
    }
}
