package com.ibm.research.time_series.transforms.reducers.distance.dtw.algorithm;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * Compute distances between two time series by using the "classic"
 * DP method.
 **/
public class DynamicTimeWarping<T> implements Serializable {

    /**
     * Gives the distance of one pair of elements; called once per computed cell.
     */
    private IObjectDistanceCalculator<T> distanceCalculator = null;

    public DynamicTimeWarping(IObjectDistanceCalculator<T> distanceCalculator) {
        this.distanceCalculator = distanceCalculator;
    }

    private static double minOfThree(double a, double b, double c) {
        return Math.min(Math.min(a, b), c);
    }

    /**
     * Cheapest of the three cells before cost[i][j]: 0 before the first cell, MAX_VALUE outside the
     * matrix.
     */
    private static double minBefore(double[][] cost, int i, int j) {
        if (i == 0 && j == 0) {
            return 0;
        }
        return minOfThree(i > 0 ? cost[i - 1][j] : Double.MAX_VALUE, j > 0 ? cost[i][j - 1] : Double.MAX_VALUE,
                i > 0 && j > 0 ? cost[i - 1][j - 1] : Double.MAX_VALUE);
    }

    /**
     * Sum of the point-wise distances between two time series,
     * as given by the distance calculator.
     *
     * @note the series HAVE to be of the same length
     *
     * @param t1 a time series
     * @param t2 a time series
     * @return the summed distance
     */
    public double computeNonTimeWarpedDistance(List<T> t1, List<T> t2) {
        // Null lists throw, and two empty lists give 0.
        if ((t1 != null) && (t2 != null)) {
            if (t1.size() != t2.size()) {
                throw new TSRuntimeException("first time series size isn't equal to second time series size");
            } else {
                Iterator<T> iterator1 = t1.iterator();
                Iterator<T> iterator2 = t2.iterator();
                double sum = 0;
                T value1;
                T value2;

                while (iterator1.hasNext()) {
                    value1 = iterator1.next();
                    value2 = iterator2.next();

                    /**
                     * Accumulate the distance
                     */
                    sum += this.distanceCalculator.distance(value1, value2);
                }
                return sum;
            }
        } else {
            throw new TSRuntimeException("time series cannot be null");
        }
    }

    /**
     * Compute the Dynamic time warping distance between two time series (SLOW)
     *
     * This is a classic dynamic programming version of DTW, with little optimisation.
     * It runs in O(N^2) in time and O(N^2) memory.
     *
     * @param t1 a time series
     * @param t2 a time series
     * @return the DTW distance (warped according to the series along the diagonal)
     */
    public double computeNonConstraintDistance(List<T> t1, List<T> t2) {
        int n = t1.size();
        int m = t2.size();
        double[][] cost;
        double min_cost;
        double minimum;

        // The extra row and column make cost[0][0] the only free start, and the MAX_VALUE borders
        // keep paths from entering anywhere else. If exactly one list is empty the result is
        // MAX_VALUE; two empty lists give 0.
        cost = new double[n + 1][m + 1];
        cost[0][0] = 0;

        /**
         * Handle trivial cases
         */
        for (int i = 1; i < n + 1; i++) {
            cost[i][0] = Double.MAX_VALUE;
        }
        for (int j = 1; j < m + 1; j++) {
            cost[0][j] = Double.MAX_VALUE;
        }

        /**
         * Non trivial cases
         */
        for (int i = 1; i < n + 1; i++) {
            T value1 = t1.get(i - 1);
            for (int j = 1; j < m + 1; j++) {
                T value2 = t2.get(j - 1);

                min_cost = this.distanceCalculator.distance(value1, value2);

                minimum = minOfThree(cost[i - 1][j], cost[i][j - 1], cost[i - 1][j - 1]);
                cost[i][j] = min_cost + minimum;
            }
        }
        // Example with absolute difference as distance: [1,2] against [1,2,2] fills rows 0,1,2 and
        // 1,0,0, giving 0 because warping absorbs the repeated 2.
        min_cost = cost[n][m];

        return min_cost;
    }

    /**
     * Compute the Dynamic time warping (DTW) distance between two series
     * with a Sakoe Chiba contraint
     *
     * Only the cells inside the Sakoe Chiba band are computed.
     * If the window is smaller than the difference of the series lengths,
     * that difference is used as the window instead.
     *
     * @param t1 a time series
     * @param t2 a time series
     * @param window the window for Sakoe Chiba
     * @return the DTW distance (warped according to the series along the diagonal)
     */
    public double computeSakoeChibaConstraintDistance(List<T> t1, List<T> t2, int window) {
        double min_cost;
        double minimum;
        double[][] cost;

        int n = t1.size();
        int m = t2.size();

        // No border here: the loops start at 0, and cells outside the matrix count as MAX_VALUE.
        // Both lists must be non-empty.
        cost = new double[n][m];

        for (int i = 0; i < n; i++) {
            for (int j = 0; j < m; j++) {
                cost[i][j] = Double.MAX_VALUE;
            }
        }

        // The band always covers the length difference, so the last cell lies inside it. Example:
        // n = 10, m = 7, window = 2 gives band 3, and row 5 computes columns 2 to 6.
        int band = Math.max(window, Math.abs(n - m));

        for (int i = 0; i < n; i++) {
            T value1 = t1.get(i);

            // Cells outside the band keep MAX_VALUE and lose every minimum unless all three
            // neighbours are outside too.
            int start = Math.max(0, i - band);
            int end = Math.min(m, i + band + 1);

            for (int j = start; j < end; j++) {
                T value2 = t2.get(j);

                min_cost = this.distanceCalculator.distance(value1, value2);

                minimum = minBefore(cost, i, j);
                cost[i][j] = min_cost + minimum;
            }
        }

        return cost[n - 1][m - 1];
    }

    /**
     * Compute the Dynamic time warping (DTW) distance between two series
     * with a Itakura parallelogram contraint
     *
     * @param t1 a time series
     * @param t2 a time series
     * @param slope the slope for Itakura parallelogram
     * @param itakuraMaxSlope the max slope for Itakura parallelogram; values above 0.5 are mirrored
     * @return the DTW distance (warped according to the series along the diagonal)
     */
    public double computeItakuraParallelogramConstraintDistance(List<T> t1, List<T> t2, int slope, double itakuraMaxSlope) {
        // Example: 0.7 is turned into 0.3.
        if (itakuraMaxSlope > 0.5) {
            itakuraMaxSlope = 1 - itakuraMaxSlope;
        }

        double min_cost;
        double minimum;
        int n = t1.size();
        int m = t2.size();
        double[][] cost;
        int start, end;

        cost = new double[n][m];

        for (int i = 0; i < n; i++) {
            for (int j = 0; j < m; j++) {
                cost[i][j] = Double.MAX_VALUE;
            }
        }

        // As in the Sakoe-Chiba version, both lists must be non-empty.

        /**
         * Define the ratio in data points
         */
        double n_m_ratio = ((double) m / (double) n);

        // length of the region over which the parallelogram widens, and narrows again at the end
        double edge = n / 2.0 * (1 - itakuraMaxSlope);

        // Worked bounds: n = m = 20, slope = 2 and max slope 0.3 give edge 7; rows 1 to 6 widen, 7
        // to 13 form the middle and 14 to 19 narrow. Row 3 then computes columns 2 to 4.
        double upper, lower;

        for (int i = 0; i < n; i++) {
            T value1 = t1.get(i);

            if (i < Math.floor(edge)) {  // widening part
                // slope * i is integer multiplication, done before dividing by edge.
                upper = slope * i / edge;
                lower = slope * i / (n - edge);

                // n_m_ratio * i follows the diagonal; start and end clip the band to columns 0 to
                // m-1, with end exclusive.
                start = Math.max(0, (int) Math.floor(n_m_ratio * i - lower));
                end = Math.min(m, (int) Math.ceil(n_m_ratio * i + upper + 1));

                for (int j = start; j < end; j++) {
                    T value2 = t2.get(j);

                    min_cost = this.distanceCalculator.distance(value1, value2);

                    minimum = minBefore(cost, i, j);
                    cost[i][j] = min_cost + minimum;
                }
            } else if ((i >= Math.floor(edge)) && (i <= Math.floor(n - edge)))  // middle part
            {
                upper = slope * (n - i) / (n - edge);
                lower = slope * i / (n - edge);

                start = Math.max(0, (int) Math.floor(n_m_ratio * i - lower));
                end = Math.min(m, (int) Math.ceil(n_m_ratio * i + upper + 1));

                for (int j = start; j < end; j++) {
                    T value2 = t2.get(j);

                    min_cost = this.distanceCalculator.distance(value1, value2);

                    minimum = minBefore(cost, i, j);
                    cost[i][j] = min_cost + minimum;
                }
            } else if (i > Math.floor(n - edge)) {   // narrowing part
                upper = slope * (n - i) / (n - edge);
                lower = slope * (n - i) / edge;

                start = Math.max(0, (int) Math.floor(n_m_ratio * i - lower));
                end = Math.min(m, (int) Math.ceil(n_m_ratio * i + upper + 1));

                for (int j = start; j < end; j++) {
                    T value2 = t2.get(j);

                    min_cost = this.distanceCalculator.distance(value1, value2);

                    minimum = minBefore(cost, i, j);
                    cost[i][j] = min_cost + minimum;
                }
            }
        }
        // If no band reaches the last cell, the result stays MAX_VALUE.
        min_cost = cost[n - 1][m - 1];

        return min_cost;
    }
}
