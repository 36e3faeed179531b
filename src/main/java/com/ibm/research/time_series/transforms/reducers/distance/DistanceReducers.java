package com.ibm.research.time_series.transforms.reducers.distance;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.transforms.reducers.distance.dl.algorithm.DLPair;
import com.ibm.research.time_series.transforms.reducers.distance.dl.algorithm.DamerauLevenshtein;
import com.ibm.research.time_series.transforms.reducers.distance.dl.algorithm.IMatcher;
import com.ibm.research.time_series.transforms.reducers.distance.dtw.algorithm.DynamicTimeWarping;
import com.ibm.research.time_series.transforms.reducers.distance.dtw.algorithm.IObjectDistanceCalculator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Static factories for reducers that give the distance between two segments.
 */
public class DistanceReducers {

    private static <T> List<T> values(Segment<T> segment) {
        return segment.stream().map(Observation::getValue).collect(Collectors.toList());
    }

    private static <T> Iterator<T> valueIterator(Segment<T> segment) {
        return segment.stream().map(Observation::getValue).iterator();
    }

    /**
     * Damerau-Levenshtein distance between the value sequences, with matching and edit costs
     * given by the matcher.
     */
    public static <T> BinaryReducer<T, T, Double> dl(IMatcher<T> matcher) {
        return new BinaryReducer<T, T, Double>() {
            private static final long serialVersionUID = -3326526430219493744L;

            @Override
            public Double reduceSegment(Segment<T> left, Segment<T> right) {
                return new DamerauLevenshtein<>(matcher).computeDistance(valueIterator(left), valueIterator(right), left.size(), right.size());
            }
        };
    }

    /**
     * Damerau-Levenshtein distance together with the alignment path: pairs of (first, second)
     * sequence positions from the start of both sequences.
     */
    public static <T> BinaryReducer<T, T, DLPair<Double, List<int[]>>> dlWithAlignment(IMatcher<T> matcher) {
        return new BinaryReducer<T, T, DLPair<Double, List<int[]>>>() {
            private static final long serialVersionUID = 5640906318046003541L;

            @Override
            public DLPair<Double, List<int[]>> reduceSegment(Segment<T> left, Segment<T> right) {
                List<int[]> path = new ArrayList<>();
                double distance = new DamerauLevenshtein<>(matcher).computeDistanceAndAlign(valueIterator(left), valueIterator(right), left.size(), right.size(), path);
                return new DLPair<>(distance, path);
            }
        };
    }

    /**
     * Dynamic time warping distance over the observations, without constraint.
     */
    public static <T> BinaryReducer<T, T, Double> nonConstraintDtw(IObjectDistanceCalculator<Observation<T>> distanceCalculator) {
        return new BinaryReducer<T, T, Double>() {
            private static final long serialVersionUID = 4127787707212939484L;

            @Override
            public Double reduceSegment(Segment<T> left, Segment<T> right) {
                return new DynamicTimeWarping<>(distanceCalculator).computeNonConstraintDistance(left.toList(), right.toList());
            }
        };
    }

    /**
     * Sum of the position-wise distances between the values; the segments must have the same
     * size.
     */
    public static <T> BinaryReducer<T, T, Double> nonTimewarpedDtw(IObjectDistanceCalculator<T> distanceCalculator) {
        return new BinaryReducer<T, T, Double>() {
            private static final long serialVersionUID = -8283958771196924335L;

            @Override
            public Double reduceSegment(Segment<T> left, Segment<T> right) {
                return new DynamicTimeWarping<>(distanceCalculator).computeNonTimeWarpedDistance(values(left), values(right));
            }
        };
    }

    /**
     * Dynamic time warping distance over the observations within an Itakura parallelogram.
     */
    public static <T> BinaryReducer<T, T, Double> itakuraParallelogramDtw(IObjectDistanceCalculator<Observation<T>> distanceCalculator, int slope, double itakuraMaxSlope) {
        return new BinaryReducer<T, T, Double>() {
            private static final long serialVersionUID = 2735307767418806637L;

            @Override
            public Double reduceSegment(Segment<T> left, Segment<T> right) {
                return new DynamicTimeWarping<>(distanceCalculator).computeItakuraParallelogramConstraintDistance(left.toList(), right.toList(), slope, itakuraMaxSlope);
            }
        };
    }

    /**
     * Dynamic time warping distance over the observations within a Sakoe-Chiba band.
     */
    public static <T> BinaryReducer<T, T, Double> sakoeChibaDtw(IObjectDistanceCalculator<Observation<T>> distanceCalculator, int window) {
        return new BinaryReducer<T, T, Double>() {
            private static final long serialVersionUID = -5178839416823046547L;

            @Override
            public Double reduceSegment(Segment<T> left, Segment<T> right) {
                return new DynamicTimeWarping<>(distanceCalculator).computeSakoeChibaConstraintDistance(left.toList(), right.toList(), window);
            }
        };
    }

    /**
     * Shape-based distance: 1 minus the largest cross-correlation of the two value sequences over
     * every shift, normalized by the product of their norms. It is 0 for sequences of the same
     * shape and at most 2.
     */
    public static BinaryReducer<Double, Double, Double> sbd() {
        return new BinaryReducer<Double, Double, Double>() {
            private static final long serialVersionUID = 7019563569180812457L;

            @Override
            public Double reduceSegment(Segment<Double> left, Segment<Double> right) {
                return shapeBasedDistance(left, right).right;
            }
        };
    }

    /**
     * Shape-based distance together with the second sequence shifted by the best shift (padded
     * with zeros), so that it aligns with the first.
     */
    public static BinaryReducer<Double, Double, Pair<List<Double>, Double>> sbdWithShift() {
        return new BinaryReducer<Double, Double, Pair<List<Double>, Double>>() {
            private static final long serialVersionUID = -4011425216389040339L;

            @Override
            public Pair<List<Double>, Double> reduceSegment(Segment<Double> left, Segment<Double> right) {
                return shapeBasedDistance(left, right);
            }
        };
    }

    private static Pair<List<Double>, Double> shapeBasedDistance(Segment<Double> left, Segment<Double> right) {
        double[] x = left.stream().mapToDouble(Observation::getValue).toArray();
        double[] y = right.stream().mapToDouble(Observation::getValue).toArray();
        double norm = Math.sqrt(dot(x, x) * dot(y, y));

        // x[j + shift] is paired with y[j]
        int bestShift = 0;
        double best = Double.NEGATIVE_INFINITY;
        for (int shift = -(y.length - 1); shift <= x.length - 1; shift++) {
            double cc = 0;
            for (int j = Math.max(0, -shift); j < y.length && j + shift < x.length; j++) {
                cc += x[j + shift] * y[j];
            }
            if (cc > best) {
                best = cc;
                bestShift = shift;
            }
        }

        List<Double> shifted = new ArrayList<>(y.length);
        for (int i = 0; i < y.length; i++) {
            int j = i - bestShift;
            shifted.add(j >= 0 && j < y.length ? y[j] : 0.0);
        }
        return new Pair<>(shifted, 1 - best / norm);
    }

    private static double dot(double[] a, double[] b) {
        double sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += a[i] * b[i];
        }
        return sum;
    }
}
