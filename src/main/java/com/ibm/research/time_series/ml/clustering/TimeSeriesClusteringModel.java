package com.ibm.research.time_series.ml.clustering;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A clustering model made of centroid time series and, per centroid, the metrics of the
 * clustering that produced it.
 *
 * @param <T> value type of the series
 */
public abstract class TimeSeriesClusteringModel<T> implements Serializable {
    protected final List<BoundTimeSeries<T>> centroids;
    protected final List<Double> intraClusterDistancePerCentroid;
    protected final List<Double> interClusterDistancePerCentroid;
    protected final List<Double> silhouetteCoeffPerCentroid;
    protected final List<Double> clusterDistributionPerCentroid;
    protected final List<Double> sumSquarePerCentroid;

    public TimeSeriesClusteringModel(List<BoundTimeSeries<T>> centroids,
                                     List<Double> intraClusterDistancePerCentroid,
                                     List<Double> interClusterDistancePerCentroid,
                                     List<Double> silhouetteCoeffPerCentroid,
                                     List<Double> clusterDistributionPerCentroid,
                                     List<Double> sumSquarePerCentroid) {
        this.centroids = centroids;
        this.intraClusterDistancePerCentroid = intraClusterDistancePerCentroid;
        this.interClusterDistancePerCentroid = interClusterDistancePerCentroid;
        this.silhouetteCoeffPerCentroid = silhouetteCoeffPerCentroid;
        this.clusterDistributionPerCentroid = clusterDistributionPerCentroid;
        this.sumSquarePerCentroid = sumSquarePerCentroid;
    }

    /**
     * @return distance between two series as measured by this model
     */
    public abstract double computeDistance(BoundTimeSeries<T> series1, BoundTimeSeries<T> series2);

    /**
     * write the "value" field of one centroid observation
     */
    public abstract void writeObservationValueToJSON(JsonGenerator jGen, T value) throws IOException;

    /**
     * write the fields only a given model has (its distance operation...)
     */
    public abstract void writeCustomFieldsToJSON(JsonGenerator jGen) throws IOException;

    public List<BoundTimeSeries<T>> getCentroids() {
        return centroids;
    }

    public List<Double> getIntraClusterDistancePerCentroid() {
        return intraClusterDistancePerCentroid;
    }

    public List<Double> getInterClusterDistancePerCentroid() {
        return interClusterDistancePerCentroid;
    }

    public List<Double> getSilhouetteCoefficientPerCentroid() {
        return silhouetteCoeffPerCentroid;
    }

    public List<Double> getClusterDistributionPerCentroid() {
        return clusterDistributionPerCentroid;
    }

    public List<Double> getSumSquarePerCentroid() {
        return sumSquarePerCentroid;
    }

    /**
     * @param series a series
     * @return index of the centroid closest to the series
     */
    public int predict(BoundTimeSeries<T> series) {
        return closestCentroid(series, centroids, this::computeDistance);
    }

    /**
     * Save the model as JSON; the load method of each model reads it back.
     *
     * @param outputStream where to write
     */
    public void save(OutputStream outputStream) throws IOException {
        JsonGenerator jGen = new JsonFactory().createGenerator(outputStream, JsonEncoding.UTF8);
        jGen.writeStartObject();
        writeDoubleList(jGen, "intra-cluster-distance-per-centroid", intraClusterDistancePerCentroid);
        writeDoubleList(jGen, "inter-cluster-distance-per-centroid", interClusterDistancePerCentroid);
        writeDoubleList(jGen, "silhouette-coefficients-per-centroid", silhouetteCoeffPerCentroid);
        writeDoubleList(jGen, "cluster-distributions-per-centroid", clusterDistributionPerCentroid);
        writeDoubleList(jGen, "sum-square-per-centroid", sumSquarePerCentroid);
        jGen.writeArrayFieldStart("centroids");
        for (BoundTimeSeries<T> centroid : centroids) {
            jGen.writeStartArray();
            for (Observation<T> observation : centroid) {
                jGen.writeStartObject();
                jGen.writeNumberField("timestamp", observation.getTimeTick());
                writeObservationValueToJSON(jGen, observation.getValue());
                jGen.writeEndObject();
            }
            jGen.writeEndArray();
        }
        jGen.writeEndArray();
        writeCustomFieldsToJSON(jGen);
        jGen.writeEndObject();
        jGen.flush();
    }

    private static void writeDoubleList(JsonGenerator jGen, String name, List<Double> values) throws IOException {
        jGen.writeArrayFieldStart(name);
        for (Double value : values) {
            jGen.writeNumber(value);
        }
        jGen.writeEndArray();
    }

    /**
     * read a list written by save, such as "sum-square-per-centroid"
     */
    protected static List<Double> readDoubleList(JsonNode root, String name) {
        List<Double> values = new ArrayList<>();
        for (JsonNode value : root.get(name)) {
            values.add(value.asDouble());
        }
        return values;
    }

    private static <V> int closestCentroid(BoundTimeSeries<V> series, List<BoundTimeSeries<V>> centroids,
                                           BinaryMapFunction<BoundTimeSeries<V>, BoundTimeSeries<V>, Double> distanceOp) {
        int best = -1;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (int i = 0; i < centroids.size(); i++) {
            double distance = distanceOp.evaluate(centroids.get(i), series);
            if (best == -1 || distance < bestDistance) {
                best = i;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Compute the metrics of a clustering, each series belonging to its closest centroid.
     *
     * @param multiSeries the clustered series
     * @param centroids   the centroids
     * @param distanceOp  distance between two series
     * @param <V>         value type
     * @return five lists, one value per centroid each: intra-cluster distance (mean distance of the
     * members to the centroid), inter-cluster distance (mean distance to the other centroids),
     * silhouette coefficient (mean over the members), cluster distribution (share of the series)
     * and sum of squared distances of the members to the centroid
     */
    public static <V> List<List<Double>> perClusterMetrics(MultiTimeSeries<?, V> multiSeries,
                                                           List<BoundTimeSeries<V>> centroids,
                                                           BinaryMapFunction<BoundTimeSeries<V>, BoundTimeSeries<V>, Double> distanceOp) {
        List<BoundTimeSeries<V>> series = new ArrayList<>(multiSeries.materialize().values());
        int k = centroids.size();
        int n = series.size();

        int[] assignment = new int[n];
        double[] distanceToCentroid = new double[n];
        for (int i = 0; i < n; i++) {
            assignment[i] = closestCentroid(series.get(i), centroids, distanceOp);
            distanceToCentroid[i] = distanceOp.evaluate(centroids.get(assignment[i]), series.get(i));
        }

        double[][] pairDistances = new double[n][n];
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                pairDistances[i][j] = pairDistances[j][i] = distanceOp.evaluate(series.get(i), series.get(j));
            }
        }

        int[] clusterSizes = new int[k];
        for (int i = 0; i < n; i++) {
            clusterSizes[assignment[i]]++;
        }

        // silhouette of a series: (b - a) / max(a, b), a the mean distance to the other members of
        // its cluster, b the smallest mean distance to the members of another cluster
        double[] silhouette = new double[n];
        for (int i = 0; i < n; i++) {
            double[] sums = new double[k];
            for (int j = 0; j < n; j++) {
                if (j != i) {
                    sums[assignment[j]] += pairDistances[i][j];
                }
            }
            int own = assignment[i];
            if (clusterSizes[own] <= 1) {
                silhouette[i] = 0.0;
                continue;
            }
            double a = sums[own] / (clusterSizes[own] - 1);
            double b = Double.POSITIVE_INFINITY;
            for (int c = 0; c < k; c++) {
                if (c != own && clusterSizes[c] > 0) {
                    b = Math.min(b, sums[c] / clusterSizes[c]);
                }
            }
            double max = Math.max(a, b);
            silhouette[i] = (Double.isInfinite(b) || max == 0.0) ? 0.0 : (b - a) / max;
        }

        List<Double> intra = new ArrayList<>();
        List<Double> inter = new ArrayList<>();
        List<Double> silhouettes = new ArrayList<>();
        List<Double> distribution = new ArrayList<>();
        List<Double> sumSquare = new ArrayList<>();
        for (int c = 0; c < k; c++) {
            double distanceSum = 0.0, squareSum = 0.0, silhouetteSum = 0.0;
            for (int i = 0; i < n; i++) {
                if (assignment[i] == c) {
                    distanceSum += distanceToCentroid[i];
                    squareSum += distanceToCentroid[i] * distanceToCentroid[i];
                    silhouetteSum += silhouette[i];
                }
            }
            double interSum = 0.0;
            for (int other = 0; other < k; other++) {
                if (other != c) {
                    interSum += distanceOp.evaluate(centroids.get(c), centroids.get(other));
                }
            }
            intra.add(clusterSizes[c] == 0 ? 0.0 : distanceSum / clusterSizes[c]);
            inter.add(k <= 1 ? 0.0 : interSum / (k - 1));
            silhouettes.add(clusterSizes[c] == 0 ? 0.0 : silhouetteSum / clusterSizes[c]);
            distribution.add(n == 0 ? 0.0 : clusterSizes[c] / (double) n);
            sumSquare.add(squareSum);
        }
        return Arrays.asList(intra, inter, silhouettes, distribution, sumSquare);
    }
}
