package com.ibm.research.time_series.ml.clustering.k_shape;

import com.ibm.research.time_series.core.exceptions.TSException;
import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.ml.clustering.TimeSeriesClusteringModel;
import com.ibm.research.time_series.ml.clustering.k_shape.containers.InitializationStrategies;
import com.ibm.research.time_series.ml.clustering.k_shape.containers.KShapeModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jtransforms.fft.DoubleFFT_1D;

import unnamed.ClusteringBase;
import unnamed.MatrixReducer;
import unnamed.PrincipalComponentSolver;
import unnamed.RandomClusterInitializer;
import unnamed.ZeroClusterInitializer;

/**
 * K-shape clustering: series are compared with the shape-based distance (one minus the largest
 * normalized cross-correlation over all shifts), and each centroid is the shape that best matches
 * its members once they are aligned to it (the first principal component of the aligned members).
 * All series must have the same length.
 */
public class KShape {

    /**
     * Cluster the series into k clusters.
     *
     * @param multiSeries     the series
     * @param k               number of clusters
     * @param maxCentroidIter maximum number of iterations (centroid extraction, then assignment)
     * @param normalizeInput  whether to z-normalize the series first
     * @param initStrategy    how the initial centroids are chosen
     * @return the model
     * @throws TSException if the series cannot be clustered
     */
    public static <KEY> KShapeModel run(MultiTimeSeries<KEY, Double> multiSeries, int k, int maxCentroidIter,
                                        boolean normalizeInput, InitializationStrategies initStrategy) throws TSException {
        try {
            MatrixReducer reducer = new PrincipalComponentSolver();
            ClusteringBase<KEY> initializer = (initStrategy == InitializationStrategies.Random) ?
                    new RandomClusterInitializer<>(multiSeries, reducer, k, null) :
                    new ZeroClusterInitializer<>(multiSeries, reducer, k);
            return cluster(multiSeries, initializer, k, maxCentroidIter, normalizeInput);
        } catch (TSRuntimeException e) {
            throw new TSException("k-shape failed: " + e.getMessage(), e);
        }
    }

    /**
     * Cluster the series starting from the given centroids, one cluster per seed.
     *
     * @param multiSeries     the series
     * @param seeds           the initial centroids, as long as the series
     * @param maxCentroidIter maximum number of iterations
     * @param normalizeInput  whether to z-normalize the series first
     * @return the model
     * @throws TSException if the series cannot be clustered
     */
    public static <KEY> KShapeModel runWithSeed(MultiTimeSeries<KEY, Double> multiSeries, List<BoundTimeSeries<Double>> seeds,
                                                int maxCentroidIter, boolean normalizeInput) throws TSException {
        try {
            return cluster(multiSeries, new SeedClusterInitializer<>(multiSeries, new PrincipalComponentSolver(), seeds),
                    seeds.size(), maxCentroidIter, normalizeInput);
        } catch (TSRuntimeException e) {
            throw new TSException("k-shape failed: " + e.getMessage(), e);
        }
    }

    /**
     * Refine a model on (new) series, starting from its centroids.
     *
     * @param multiSeries     the series
     * @param model           the model to start from
     * @param normalizeInput  whether to z-normalize the series first
     * @param maxCentroidIter maximum number of iterations
     * @return the updated model
     * @throws TSException if the series cannot be clustered
     */
    public static <KEY> KShapeModel update(MultiTimeSeries<KEY, Double> multiSeries, KShapeModel model,
                                           boolean normalizeInput, int maxCentroidIter) throws TSException {
        return runWithSeed(multiSeries, model.getCentroids(), maxCentroidIter, normalizeInput);
    }

    /**
     * Run k-shape once with the given strategy and maxExplorationIter more times from random
     * centroids, and keep the model with the smallest sum of squared distances.
     *
     * @param multiSeries        the series
     * @param k                  number of clusters
     * @param maxCentroidIter    maximum number of iterations of each run
     * @param maxExplorationIter number of extra runs
     * @param normalizeInput     whether to z-normalize the series first
     * @param initStrategy       initialization of the first run
     * @return the best model
     * @throws TSException if the series cannot be clustered
     */
    public static <KEY> KShapeModel explore(MultiTimeSeries<KEY, Double> multiSeries, int k, int maxCentroidIter,
                                            int maxExplorationIter, boolean normalizeInput,
                                            InitializationStrategies initStrategy) throws TSException {
        KShapeModel best = run(multiSeries, k, maxCentroidIter, normalizeInput, initStrategy);
        for (int i = 0; i < maxExplorationIter; i++) {
            KShapeModel model = run(multiSeries, k, maxCentroidIter, normalizeInput, InitializationStrategies.Random);
            if (sum(model.getSumSquarePerCentroid()) < sum(best.getSumSquarePerCentroid())) {
                best = model;
            }
        }
        return best;
    }

    private static double sum(List<Double> values) {
        return values.stream().mapToDouble(Double::doubleValue).sum();
    }

    private static <KEY> KShapeModel cluster(MultiTimeSeries<KEY, Double> multiSeries, ClusteringBase<KEY> initializer,
                                             int k, int maxCentroidIter, boolean normalizeInput) {
        double[][] data = initializer.getData();
        if (k < 1 || k > data.length) {
            throw new TSRuntimeException("k must be between 1 and the number of series (" + data.length + ")");
        }
        double[][] series = new double[data.length][];
        for (int i = 0; i < data.length; i++) {
            series[i] = normalizeInput ? zNormalize(data[i]) : data[i];
        }
        double[][] centroids = initializer.initialCentroids();
        for (int j = 0; j < k; j++) {
            if (centroids[j].length != series[0].length) {
                throw new TSRuntimeException("centroids must be as long as the series");
            }
            if (normalizeInput) {
                centroids[j] = zNormalize(centroids[j]);
            }
        }

        int[] assignment = new int[series.length];
        if (Arrays.stream(centroids).allMatch(KShape::isZero)) {
            for (int i = 0; i < series.length; i++) {
                assignment[i] = i % k;
            }
        } else {
            assignment = assign(series, centroids);
        }

        for (int iteration = 0; iteration < maxCentroidIter; iteration++) {
            for (int j = 0; j < k; j++) {
                List<double[]> members = new ArrayList<>();
                for (int i = 0; i < series.length; i++) {
                    if (assignment[i] == j) members.add(series[i]);
                }
                // a cluster with no member keeps its centroid
                if (!members.isEmpty()) {
                    centroids[j] = extractShape(members, centroids[j], initializer);
                }
            }
            int[] newAssignment = assign(series, centroids);
            boolean unchanged = Arrays.equals(assignment, newAssignment);
            assignment = newAssignment;
            if (unchanged) break;
        }

        List<BoundTimeSeries<Double>> centroidSeries = new ArrayList<>();
        for (double[] centroid : centroids) {
            TSBuilder<Double> builder = Observations.newBuilder();
            for (int t = 0; t < centroid.length; t++) {
                builder.add(t, centroid[t]);
            }
            centroidSeries.add(builder.result());
        }
        List<List<Double>> metrics = TimeSeriesClusteringModel.perClusterMetrics(multiSeries, centroidSeries,
                (series1, series2) -> distance(series1, series2, normalizeInput));
        return new KShapeModel(centroidSeries, metrics.get(0), metrics.get(1), metrics.get(2), metrics.get(3), metrics.get(4), normalizeInput);
    }

    private static int[] assign(double[][] series, double[][] centroids) {
        int[] assignment = new int[series.length];
        for (int i = 0; i < series.length; i++) {
            double best = Double.POSITIVE_INFINITY;
            for (int j = 0; j < centroids.length; j++) {
                double distance = shapeBasedDistance(centroids[j], series[i]).left;
                if (distance < best) {
                    best = distance;
                    assignment[i] = j;
                }
            }
        }
        return assignment;
    }

    /**
     * The shape of a cluster: its members, aligned to the current centroid (unless it is still zero)
     * and z-normalized, reduced to one vector; the sign is the one closer to the members.
     */
    private static double[] extractShape(List<double[]> members, double[] centroid, ClusteringBase<?> initializer) {
        boolean zeroCentroid = isZero(centroid);
        double[][] aligned = new double[members.size()][];
        for (int i = 0; i < aligned.length; i++) {
            double[] member = members.get(i);
            aligned[i] = zNormalize(zeroCentroid ? member : shapeBasedDistance(centroid, member).right);
        }
        double[] shape = initializer.reduce(aligned);
        double towards = 0.0, away = 0.0;
        for (double[] row : aligned) {
            for (int t = 0; t < row.length; t++) {
                towards += (row[t] - shape[t]) * (row[t] - shape[t]);
                away += (row[t] + shape[t]) * (row[t] + shape[t]);
            }
        }
        if (away < towards) {
            for (int t = 0; t < shape.length; t++) shape[t] = -shape[t];
        }
        return zNormalize(shape);
    }

    /**
     * Shape-based distance of two series as a model compares them.
     *
     * @param series1        a series
     * @param series2        a series
     * @param normalizeInput whether to z-normalize both first
     * @return the shape-based distance
     */
    public static double distance(BoundTimeSeries<Double> series1, BoundTimeSeries<Double> series2, boolean normalizeInput) {
        double[] x = series1.stream().mapToDouble(Observation::getValue).toArray();
        double[] y = series2.stream().mapToDouble(Observation::getValue).toArray();
        return normalizeInput ?
                shapeBasedDistance(zNormalize(x), zNormalize(y)).left :
                shapeBasedDistance(x, y).left;
    }

    /**
     * Shape-based distance: 1 - max over shifts s of sum_t x[t] * y[t - s] / (|x| |y|), so 0 for
     * the same shape at any shift and up to 2. The cross-correlation is computed with FFT.
     *
     * @param x the reference series
     * @param y the series to align to x
     * @return the distance and y shifted by the best shift (zero filled)
     */
    public static Pair<Double, double[]> shapeBasedDistance(double[] x, double[] y) {
        double normProduct = norm(x) * norm(y);
        if (normProduct == 0.0) {
            return new Pair<>(1.0, y.clone());
        }
        int fftSize = 1;
        while (fftSize < x.length + y.length - 1) fftSize <<= 1;
        double[] fx = new double[2 * fftSize];
        double[] fy = new double[2 * fftSize];
        for (int t = 0; t < x.length; t++) fx[2 * t] = x[t];
        for (int t = 0; t < y.length; t++) fy[2 * t] = y[t];
        DoubleFFT_1D fft = new DoubleFFT_1D(fftSize);
        fft.complexForward(fx);
        fft.complexForward(fy);
        // X * conj(Y), whose inverse holds the correlation at shift s in slot s (s >= 0) or
        // fftSize + s (s < 0)
        double[] product = new double[2 * fftSize];
        for (int f = 0; f < fftSize; f++) {
            double a = fx[2 * f], b = fx[2 * f + 1], c = fy[2 * f], d = fy[2 * f + 1];
            product[2 * f] = a * c + b * d;
            product[2 * f + 1] = b * c - a * d;
        }
        fft.complexInverse(product, true);

        int bestShift = 0;
        double best = Double.NEGATIVE_INFINITY;
        for (int s = -(y.length - 1); s < x.length; s++) {
            double value = product[2 * (s >= 0 ? s : fftSize + s)];
            if (value > best) {
                best = value;
                bestShift = s;
            }
        }
        double[] shifted = new double[y.length];
        for (int t = 0; t < y.length; t++) {
            int source = t - bestShift;
            shifted[t] = (source >= 0 && source < y.length) ? y[source] : 0.0;
        }
        return new Pair<>(1.0 - best / normProduct, shifted);
    }

    /**
     * @return (values - mean) / standard deviation, or zeros for a constant series
     */
    static double[] zNormalize(double[] values) {
        double mean = Arrays.stream(values).average().orElse(0.0);
        double variance = Arrays.stream(values).map(v -> (v - mean) * (v - mean)).average().orElse(0.0);
        double std = Math.sqrt(variance);
        return Arrays.stream(values).map(v -> std == 0.0 ? 0.0 : (v - mean) / std).toArray();
    }

    private static double norm(double[] values) {
        return Math.sqrt(Arrays.stream(values).map(v -> v * v).sum());
    }

    private static boolean isZero(double[] values) {
        return Arrays.stream(values).allMatch(v -> v == 0.0);
    }

    /**
     * Initial centroids given by the caller.
     */
    private static class SeedClusterInitializer<KEY> extends ClusteringBase<KEY> {
        private final double[][] seeds;

        SeedClusterInitializer(MultiTimeSeries<KEY, Double> input, MatrixReducer reducer, List<BoundTimeSeries<Double>> seeds) {
            super(input, reducer);
            this.seeds = seeds.stream()
                    .map(seed -> seed.stream().mapToDouble(Observation::getValue).toArray())
                    .toArray(double[][]::new);
        }

        @Override
        protected double[][] getInitialClusters() {
            return seeds;
        }

        @Override
        protected int getNumClusters() {
            return seeds.length;
        }
    }
}
