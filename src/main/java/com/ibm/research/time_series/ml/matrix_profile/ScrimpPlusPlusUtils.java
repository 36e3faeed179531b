/*
 * Computes a matrix profile of a numeric time series: for every window of windowSize values it
 * tracks the smallest z-normalized Euclidean distance found so far to another window outside a
 * quarter-window exclusion zone, plus that window's start index. A first pass takes every
 * stepSize-th window, gets its full distance profile from an FFT sliding dot product, then carries
 * the dot product with its nearest neighbour along their shared diagonal forwards and backwards
 * with a rolling update. A second pass walks whole diagonals in random order, again by rolling dot
 * products. Both passes read the sliding statistics from computeSlidingStats and overwrite the two
 * result arrays in place; a wall-clock budget can end either pass early.
 */
package com.ibm.research.time_series.ml.matrix_profile;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealVector;
import org.jtransforms.fft.DoubleFFT_1D;

import unnamed.ParameterSet;

public class ScrimpPlusPlusUtils {

    /**
     * Returns the pair (distances, neighbour start indices), each of length n - windowSize + 1,
     * where n is the series length. relativeStepSize must lie in [0, 1], windowSize must be at
     * least 4 and at most n / 2, and anyTimeBudget is in milliseconds, with -1 meaning no limit.
     * When the budget runs out the arrays are returned as they stand, so they reflect only the
     * windows and diagonals processed so far.
     */
    public static Pair<double[], int[]> scrimpPlusPlus(TimeSeries<Double> input, int windowSize, double relativeStepSize,
                                                       long anyTimeBudget) {
        // Start of the anytime budget; setup such as the sliding statistics counts against it.
        long startTime = System.currentTimeMillis();
        if (relativeStepSize < 0 || relativeStepSize > 1) {
            throw new IllegalArgumentException("relativeStepSize needs to be between 0 and 1");
        }

        int n = (int) input.count();
        // Integer division: a window of 10 gives a zone of 2, so neighbours that close on either
        // side are masked.
        int exclusionZone = windowSize / 4;
        // n / 2 is integer division, so with n = 11 a window of 5 passes and 6 is rejected.
        if (windowSize > n / 2) {
            throw new IllegalArgumentException("Time series too short relative to window");
        }
        if (windowSize < 4) {
            throw new IllegalArgumentException("min window size is 4");
        }

        // a step of at least one keeps the order vector loop finite
        int stepSize = Math.max(1, (int) Math.floor(windowSize * relativeStepSize));

        // Every per-window array has one slot per window start, m = n - windowSize + 1; for n = 10
        // and windowSize = 4 that is 7 slots, indices 0 to 6.
        double[] matrixProfile = IntStream.range(0, n - windowSize + 1).mapToDouble(d -> 0).toArray();
        int[] profileIndex = IntStream.range(0, n - windowSize + 1).map(d -> 0).toArray();

        double[] subSequence = input.materialize()
                .stream()
                .mapToDouble(Observation::getValue)
                .toArray();
        // The sliding statistics are computed once here and read by every later distance step
        // through the ParameterSet fields alpha, beta, gamma and count.
        ParameterSet parameterSet = computeSlidingStats(subSequence, windowSize);

        double[] columnMinimum = IntStream.range(0, n - windowSize + 1).mapToDouble(d -> 0).toArray();
        double[] distanceProfile = IntStream.range(0, n - windowSize + 1).mapToDouble(d -> Double.POSITIVE_INFINITY)
                .toArray();
        // index maps each slot to itself, so index[i] + d below is simply the window d steps after
        // i.
        int[] index = IntStream.range(0, n - windowSize + 1).toArray();

        List<Integer> orderVector = new ArrayList<>();
        // Sampled window starts: with m = 7 and stepSize 3 the first pass visits 0, 3 and 6; a
        // relativeStepSize of 1 samples one window per windowSize values.
        for (int i = 0; i < n - windowSize + 1; i += stepSize) {
            orderVector.add(i);
        }

        int idx;
        boolean timedOut = false;
        for (idx = 0; idx < orderVector.size(); idx++) {
            int orderValue = orderVector.get(idx);
            double[] query = Arrays.copyOfRange(subSequence, orderValue, orderValue + windowSize);
            double[] distances = computeDistanceProfile(parameterSet.alpha.toArray(), query, parameterSet.count,
                    windowSize,
                    parameterSet.beta.toArray(), parameterSet.gamma.toArray());

            // Masks trivial matches next to the query itself. With windowSize 8 the zone is 2, so
            // for orderValue 5 slots 3 to 7 become infinite; near the ends the range is clipped to
            // the array.
            Arrays.fill(distances,
                    Math.max(0, orderValue - exclusionZone),
                    Math.min(Math.min(n - windowSize + 1, orderValue + exclusionZone) + 1, distances.length),
                    Double.POSITIVE_INFINITY);

            Pair<double[], Pair<int[], Integer>> result = updateMinimumProfile(idx, orderValue, matrixProfile,
                    profileIndex, distances);
            // The first call returns the distances array itself as the new profile, so the caller
            // must take the returned reference rather than keep its own.
            matrixProfile = result.left;
            profileIndex = result.right.left;
            int updatedProfileIndex = result.right.right;
            // Offset of the nearest neighbour from the query; it is negative when the neighbour
            // starts earlier, and both diagonal walks below stay on this offset.
            int orderDifference = updatedProfileIndex - orderValue;

            // Recovers the raw dot product of the query and its nearest neighbour by solving the
            // distance formula of computeDistanceProfile for it: QT = (w - d^2 / 2) * gamma_o *
            // gamma_p + w * beta_o * beta_p. This value seeds the rolling updates along the
            // diagonal.
            columnMinimum[orderValue] = (windowSize - Math.pow(matrixProfile[orderValue], 2.0) / 2.0)
                    * (parameterSet.gamma.getEntry(orderValue)
                    * parameterSet.gamma.getEntry(updatedProfileIndex)) + windowSize *
                    parameterSet.beta.getEntry(orderValue) * parameterSet.beta
                    .getEntry(updatedProfileIndex);

            // Last row of the forward walk: at most stepSize - 1 rows ahead, never past the last
            // window, and never so far that the partner row + orderDifference passes the last
            // window. For m = 7 (last index 6), orderValue 0, stepSize 3 and orderDifference 4
            // this gives min(6, 2, 2) = 2.
            int colEnd = IntStream.of(n - windowSize, orderValue + stepSize - 1, n - windowSize - orderDifference)
                    .min()
                    .getAsInt();

            // Fills columnMinimum for rows orderValue + 1 to colEnd with the dot product of each
            // row and its partner row + orderDifference.
            accumulateShifted(subSequence, columnMinimum, orderValue, windowSize, colEnd, updatedProfileIndex,
                    orderDifference);
            // Turns those dot products into distances in distanceProfile at the same rows.
            updateDiagonalDistances(distanceProfile, columnMinimum, orderValue, colEnd,
                    parameterSet.beta.toArray(), parameterSet.gamma.toArray(), updatedProfileIndex, orderDifference,
                    windowSize);

            // First row of the backward walk: at most stepSize - 1 rows back, never below 0, and
            // high enough that colStart + orderDifference is at least 2. For orderValue 6,
            // stepSize 3 and orderDifference -4 this is max(0, 4, 6) = 6, so no backward step is
            // taken.
            int colStart = IntStream.of(0, orderValue - stepSize + 1, 2 - orderDifference).max().getAsInt();

            // Fills columnMinimum for rows colStart to orderValue - 1 by stepping the dot product
            // backwards from the seed at orderValue.
            accumulateDiagonal(subSequence, columnMinimum, colStart, orderValue, orderDifference, windowSize,
                    updatedProfileIndex);
            // Converts rows colStart to orderValue - 1 into distances in distanceProfile.
            updateRangeDistances(distanceProfile, columnMinimum, colStart, orderValue, orderDifference,
                    updatedProfileIndex,
                    parameterSet.gamma.toArray(), parameterSet.beta.toArray(), windowSize);
            // Offers each walked distance to both ends of its pair, row i and row i +
            // orderDifference.
            updateMinIndices(matrixProfile, profileIndex, distanceProfile, colStart, colEnd, index, orderDifference);

            long currentTime = System.currentTimeMillis();
            // -1 turns the budget off; any other value, including 0, ends the loop after the
            // current window once that many milliseconds have passed, and timedOut then skips the
            // second pass.
            if (currentTime - startTime >= anyTimeBudget && anyTimeBudget != -1) {
                timedOut = true;
                break;
            }
        }

        // Second pass: every diagonal with offset greater than the exclusion zone is walked from
        // its first window, in random order, until the budget runs out.
        if (!timedOut) {
            List<Integer> remainingIndices = new ArrayList<>();
            for (int i : index) {
                // index is the identity, so this keeps offsets exclusionZone + 1 to m - 1; with m
                // = 7 and a zone of 2 that is offsets 3 to 6.
                if (index[i] > exclusionZone) {
                    remainingIndices.add(i);
                }
            }
            // The diagonal order is random on each call, so a result cut short by the budget can
            // differ between runs.
            Collections.shuffle(remainingIndices);
            double[] curDotProducts = IntStream.range(0, n - windowSize + 1).mapToDouble(d -> 0).toArray();
            double[] curDistanceProfile = IntStream.range(0, n - windowSize + 1).mapToDouble(d -> 0).toArray();
            double[] subDistances = IntStream.range(0, n - windowSize + 1).mapToDouble(d -> Double.POSITIVE_INFINITY)
                    .toArray();
            double[] subProfile = IntStream.range(0, n - windowSize + 1).mapToDouble(d -> Double.POSITIVE_INFINITY)
                    .toArray();

            for (Integer remainingIndex : remainingIndices) {
                // curDotProducts[k] becomes the dot product of windows k - remainingIndex and k,
                // for k from remainingIndex to m - 1.
                updateRowDots(subSequence, windowSize, parameterSet.count, remainingIndex, n - windowSize + 1,
                        curDotProducts);
                // curDistanceProfile[k] becomes the matching distance for the same k.
                calcCurDistance(curDotProducts,
                        parameterSet.beta.toArray(), parameterSet.gamma.toArray(), remainingIndex, n - windowSize + 1,
                        windowSize, curDistanceProfile);

                for (int j = 0; j < remainingIndex - 1; j++) {
                    subDistances[j] = Double.POSITIVE_INFINITY;
                }
                // subDistances[k] is the distance from window k to its partner remainingIndex
                // steps earlier.
                System.arraycopy(curDistanceProfile, remainingIndex,
                        subDistances, remainingIndex, n - windowSize + 1 - remainingIndex);
                // subProfile[j] holds the same distances shifted down, pairing window j with its
                // partner remainingIndex steps later.
                System.arraycopy(curDistanceProfile, remainingIndex,
                        subProfile, 0, n - windowSize + 1 - remainingIndex);

                for (int j = n - windowSize + 1 - remainingIndex + 2; j < n - windowSize + 1; j++) {
                    subProfile[j] = Double.POSITIVE_INFINITY;
                }

                // Each diagonal distance is offered to the later window of its pair; index[j] -
                // remainingIndex is then the earlier window, recorded as neighbour.
                List<Integer> lowerIndices = new ArrayList<>();
                for (int j = 0; j < subDistances.length; j++) {
                    if (subDistances[j] < matrixProfile[j]) {
                        lowerIndices.add(j);
                    }
                }
                if (!lowerIndices.isEmpty()) {
                    for (Integer lowerIndex : lowerIndices) {
                        matrixProfile[lowerIndex] = subDistances[lowerIndex];
                        profileIndex[lowerIndex] = index[lowerIndex] - remainingIndex;
                    }
                }

                // Same offer to the earlier window of each pair, whose neighbour lies
                // remainingIndex steps later.
                lowerIndices = new ArrayList<>();
                for (int j = 0; j < subProfile.length; j++) {
                    if (subProfile[j] < matrixProfile[j]) {
                        lowerIndices.add(j);
                    }
                }
                if (!lowerIndices.isEmpty()) {
                    for (Integer lowerIndex : lowerIndices) {
                        matrixProfile[lowerIndex] = subProfile[lowerIndex];
                        profileIndex[lowerIndex] = index[lowerIndex] + remainingIndex;
                    }
                }
                // The budget is checked after each diagonal, with -1 again meaning unlimited.
                long currentTime = System.currentTimeMillis();
                if (currentTime - startTime >= anyTimeBudget && anyTimeBudget != -1) {
                    break;
                }
            }
        }
        return new Pair<>(matrixProfile, profileIndex);
    }

    /**
     * Dot products of all window pairs on the diagonal with offset i, written to
     * curDotProducts[i..n-1], where n is here the number of windows. The pair (0, i) is computed
     * directly in windowSize multiplications, then each next pair from the previous one: QT(j + 1,
     * j + 1 + i) = QT(j, j + i) + x[j + w] * x[j + i + w] - x[j] * x[j + i]. The row and column
     * slices only have equal lengths when idx equals n + windowSize - 1.
     */
    private static void updateRowDots(double[] subSequence, int windowSize, int idx, int i, int n,
                                      double[] curDotProducts) {
        double sum = 0;
        for (int k = 0; k < windowSize; k++) {
            sum += subSequence[k] * subSequence[k + i];
        }
        curDotProducts[i] = sum;
        if (i + 1 < n) {
            // Incoming terms x[w + j] * x[i + w + j] for j = 0 to n - i - 2.
            double[] subSequence1 = Arrays.copyOfRange(subSequence, windowSize, idx - i);
            double[] subSequence2 = Arrays.copyOfRange(subSequence, i + windowSize, idx);

            RealVector rowProduct = MatrixUtils.createRealVector(subSequence1)
                    .ebeMultiply(MatrixUtils.createRealVector(subSequence2));
            // Outgoing terms x[j] * x[i + j] over the same j.
            double[] subSequence3 = Arrays.copyOfRange(subSequence, 0, n - i - 1);
            double[] subSequence4 = Arrays.copyOfRange(subSequence, i, n - 1);
            RealVector colProduct = MatrixUtils.createRealVector(subSequence3)
                    .ebeMultiply(MatrixUtils.createRealVector(subSequence4));
            RealVector difference = rowProduct.subtract(colProduct);
            double[] cumulativeSumDiff = new double[rowProduct.getDimension()];
            cumulativeSumDiff[0] = difference.getEntry(0);
            for (int k = 1; k < cumulativeSumDiff.length; k++) {
                cumulativeSumDiff[k] = cumulativeSumDiff[k - 1] + difference.getEntry(k);
            }
            int dummy = 0;
            // curDotProducts[i + 1 + j] is the first dot product plus the first j + 1 corrections;
            // with i = 3 the pair (1, 4) uses only correction 0.
            for (int k = i + 1; k < n; k++) {
                curDotProducts[k] = curDotProducts[i] + cumulativeSumDiff[dummy];
                dummy += 1;
            }
        }
    }

    /**
     * Converts the dot products at curDotProducts[i..n-1] into distances in the same slots,
     * pairing window k with window k - i. alpha is read in the mean term and beta in the
     * denominator, which is why scrimpPlusPlus passes the ParameterSet beta and gamma arrays here.
     */
    public static void calcCurDistance(double[] curDotProducts, double[] alpha, double[] beta, int i, int n,
                                       int windowSize,
                                       double[] curDistanceProfile) {
        double[] curDotProductsSlice = Arrays.copyOfRange(curDotProducts, i, n);
        double[] mu = Arrays.copyOfRange(alpha, i, n);
        double[] muSlice = Arrays.copyOfRange(alpha, 0, n - i);
        double[] sig = Arrays.copyOfRange(beta, i, n);
        double[] sigSlice = Arrays.copyOfRange(beta, 0, n - i);
        RealVector subSequenceMultiplication = MatrixUtils.createRealVector(mu)
                .ebeMultiply(MatrixUtils.createRealVector(muSlice));
        // d = sqrt(|2 * (w - (QT - w * a_k * a_(k-i)) / (b_k * b_(k-i)))|); Math.abs stops
        // rounding that pushes the bracket slightly below zero from giving NaN.
        double[] result = MatrixUtils.createRealVector(curDotProductsSlice)
                .subtract(subSequenceMultiplication.mapMultiply(windowSize))
                .ebeDivide(MatrixUtils.createRealVector(sig).ebeMultiply(MatrixUtils.createRealVector(sigSlice)))
                .mapMultiply(-1.0)
                .mapAdd(windowSize)
                .mapMultiply(2.0)
                .map(d -> Math.sqrt(Math.abs(d)))
                .toArray();
        int dummy = 0;
        for (int k = i; k < n; k++) {
            curDistanceProfile[k] = result[dummy];
            dummy += 1;
        }
    }

    /**
     * Offers the distances in columnMinimum[o1..o2] (the caller's distanceProfile) to both windows
     * of each pair. First row i takes the distance if it beats its own entry, with neighbour i +
     * orderDifference; then row i + orderDifference takes it if it beats that entry, with
     * neighbour i. Strict comparison keeps the older neighbour on ties, and nothing happens when
     * o1 > o2.
     */
    private static void updateMinIndices(double[] matrixProfile, int[] profileIndex, double[] columnMinimum, int o1,
                                         int o2, int[] index,
                                         int orderDifference) {
        if (o1 < o2 + 1) {
            double[] columnMinSlice = Arrays.copyOfRange(columnMinimum, o1, o2 + 1);
            double[] profileSubset = Arrays.copyOfRange(matrixProfile, o1, o2 + 1);
            List<Integer> colMin0 = new ArrayList<>();
            for (int i = 0; i < columnMinSlice.length; i++) {
                if (columnMinSlice[i] < profileSubset[i]) {
                    colMin0.add(i);
                }
            }
            if (!colMin0.isEmpty()) {
                for (Integer ind : colMin0) {
                    int i = ind + o1;
                    matrixProfile[i] = columnMinimum[i];
                    profileIndex[i] = index[i] + orderDifference;
                }
            }
            // The second comparison reads matrixProfile after the first round of updates, shifted
            // by orderDifference.
            double[] columnMinSlice2 = Arrays.copyOfRange(columnMinimum, o1, o2 + 1);
            double[] profileSubset2 = Arrays.copyOfRange(matrixProfile, o1 + orderDifference, o2 + orderDifference + 1);
            List<Integer> colMin1 = new ArrayList<>();
            for (int i = 0; i < columnMinSlice2.length; i++) {
                if (columnMinSlice2[i] < profileSubset2[i]) {
                    colMin1.add(i);
                }
            }

            if (!colMin1.isEmpty()) {
                for (Integer ind : colMin1) {
                    int i = ind + o1;
                    matrixProfile[i + orderDifference] = columnMinimum[i];
                    profileIndex[i + orderDifference] = index[i];
                }
            }
        }
    }

    /**
     * Turns the dot products in columnMinimum[o1 + 1..o2] into distances at the same slots,
     * pairing row k with row k + orderDiff. n must equal o1 + orderDiff so that both slice pairs
     * hold o2 - o1 entries; mu fills the mean term and sig the denominator, in the same formula as
     * computeDistanceProfile.
     */
    private static void updateDiagonalDistances(double[] distanceProfile, double[] columnMinimum, int o1, int o2,
                                                double[] mu, double[] sig, int n, int orderDiff, int windowSize) {
        double[] columnMinSlice = Arrays.copyOfRange(columnMinimum, o1 + 1, o2 + 1);
        double[] muSlice1 = Arrays.copyOfRange(mu, o1 + 1, o2 + 1);
        double[] muSlice2 = Arrays.copyOfRange(mu, n + 1, o2 + orderDiff + 1);
        double[] sigSlice1 = Arrays.copyOfRange(sig, o1 + 1, o2 + 1);
        double[] sigSlice2 = Arrays.copyOfRange(sig, n + 1, o2 + orderDiff + 1);
        RealVector muSliceMultMuSlice = MatrixUtils.createRealVector(muSlice1)
                .ebeMultiply(MatrixUtils.createRealVector(muSlice2));
        RealVector sigMultSigSlice = MatrixUtils.createRealVector(sigSlice1)
                .ebeMultiply(MatrixUtils.createRealVector(sigSlice2));

        double[] result = MatrixUtils.createRealVector(columnMinSlice)
                .subtract(muSliceMultMuSlice.mapMultiply(windowSize))
                .mapMultiply(-1.0)
                .ebeDivide(sigMultSigSlice)
                .mapAdd(windowSize)
                .mapMultiply(2.0)
                .map(d -> Math.sqrt(Math.abs(d)))
                .toArray();
        int dummy = 0;
        for (int k = o1 + 1; k < o2 + 1; k++) {
            distanceProfile[k] = result[dummy];
            dummy += 1;
        }
    }

    /**
     * Backward rolling update along one diagonal: fills f[o1..o2 - 1] from the seed f[o2], where
     * o3 is the diagonal offset and n = o2 + o3 is the seed row's partner. Stepping one row back
     * adds x[k] * x[k + o3] and removes x[k + w] * x[k + o3 + w]; the reversed slices let one
     * running sum build rows o2 - 1, o2 - 2 and so on in that order.
     */
    private static void accumulateDiagonal(double[] subSequence, double[] f, int o1, int o2, int o3, int windowSize,
                                           int n) {
        if (o2 - 1 > o1 - 1) {
            double[] subSequence1 = reverseSlice(subSequence, o2 - 1, o1 - 1);
            double[] subSequence2 = reverseSlice(subSequence, n - 1, o1 + o3 - 1);
            double[] subSequence3 = reverseSlice(subSequence, o2 + windowSize - 1, o1 + windowSize - 1);
            double[] subSequence4 = reverseSlice(subSequence, n - 1 + windowSize, o1 + o3 + windowSize - 1);
            RealVector s124 = MatrixUtils.createRealVector(subSequence1)
                    .ebeMultiply(MatrixUtils.createRealVector(subSequence2));
            RealVector s224 = MatrixUtils.createRealVector(subSequence3)
                    .ebeMultiply(MatrixUtils.createRealVector(subSequence4));
            double[] s3 = s124.subtract(s224).toArray();
            double[] cumsumSa = new double[s3.length];
            cumsumSa[0] = s3[0];
            for (int k = 1; k < cumsumSa.length; k++) {
                cumsumSa[k] = cumsumSa[k - 1] + s3[k];
            }
            int dummy = 0;
            // With o1 = 2 and o2 = 5, f[4] gets the first correction, f[3] the first two and f[2]
            // all three, each added to f[5].
            for (int k = o2 - 1; k > o1 - 1; k--) {
                f[k] = cumsumSa[dummy] + f[o2];
                dummy += 1;
            }
        }
    }

    /**
     * Returns subSequence[s1], subSequence[s1 - 1], and so on down to subSequence[s2 + 1], so s2
     * is exclusive and may be -1; reverseSlice(x, 4, 1) gives x[4], x[3], x[2].
     */
    private static double[] reverseSlice(double[] subSequence, int s1, int s2) {
        int thisSize = s1 - s2;
        double[] result = new double[thisSize];
        int dummy = 0;
        for (int i = s1; i > s2; i--) {
            result[dummy] = subSequence[i];
            dummy += 1;
        }
        return result;
    }

    /**
     * Turns columnMinimum[o1..o2 - 1] into distances at the same slots for pairs (k, k + o3), with
     * n = o2 + o3 ending the partner slices. The body reads its sig parameter in the mean term and
     * mu in the denominator; scrimpPlusPlus passes gamma as mu and beta as sig, so the roles match
     * updateDiagonalDistances.
     */
    private static void updateRangeDistances(double[] distanceProfile, double[] columnMinimum, int o1, int o2, int o3,
                                             int n, double[] mu,
                                             double[] sig, int windowSize) {
        if (o1 < o2) {
            double[] columnMinSlice = Arrays.copyOfRange(columnMinimum, o1, o2);
            double[] muSlice1 = Arrays.copyOfRange(sig, o1, o2);
            double[] muSlice2 = Arrays.copyOfRange(sig, o1 + o3, n);
            double[] sigSlice1 = Arrays.copyOfRange(mu, o1, o2);
            double[] sigSlice2 = Arrays.copyOfRange(mu, o1 + o3, n);
            RealVector sigMultSigSlice = MatrixUtils.createRealVector(sigSlice1)
                    .ebeMultiply(MatrixUtils.createRealVector(sigSlice2));
            RealVector muSliceMultMuSlice = MatrixUtils.createRealVector(muSlice1)
                    .ebeMultiply(MatrixUtils.createRealVector(muSlice2));
            RealVector z = MatrixUtils.createRealVector(columnMinSlice)
                    .subtract(muSliceMultMuSlice.mapMultiply(windowSize))
                    .ebeDivide(sigMultSigSlice);
            RealVector pearson = z.mapMultiply(-1)
                    .mapAdd(windowSize);
            RealVector distance = pearson.mapMultiply(2.0).map(d -> Math.sqrt(Math.abs(d)));
            int dummy = 0;
            for (int k = o1; k < o2; k++) {
                distanceProfile[k] = distance.getEntry(dummy);
                dummy += 1;
            }
        }
    }

    /**
     * Merges a fresh distance profile of window orderValue into the running profile and returns
     * the profile, the index array and the nearest neighbour of orderValue. On the first call (idx
     * 0) the distances array itself becomes the profile and every neighbour is set to orderValue;
     * afterwards each slot keeps the smaller value, recording orderValue as its neighbour. The
     * entry for orderValue is then set from the minimum of its own distances.
     */
    private static Pair<double[], Pair<int[], Integer>> updateMinimumProfile(int idx, int orderValue,
                                                                             double[] matrixProfile,
                                                                             int[] profileIndex,
                                                                             double[] distances) {
        if (idx == 0) {
            matrixProfile = distances;
            Arrays.fill(profileIndex, orderValue);
        } else {
            for (int i = 0; i < distances.length; i++) {
                if (distances[i] < matrixProfile[i]) {
                    profileIndex[i] = orderValue;
                    matrixProfile[i] = distances[i];
                }
            }
        }
        int minIdx = 0;
        double min = distances[0];
        // Strict < keeps the first of equal minima, so ties resolve to the smallest index.
        for (int i = 1; i < distances.length; i++) {
            if (distances[i] < min) {
                min = distances[i];
                minIdx = i;
            }
        }
        matrixProfile[orderValue] = distances[minIdx];
        profileIndex[orderValue] = minIdx;
        int updatedProfileIndex = profileIndex[orderValue];
        return new Pair<>(matrixProfile, new Pair<>(profileIndex, updatedProfileIndex));
    }

    /**
     * Distances from one query window to every window through an FFT sliding dot product. The
     * reversed query is zero-padded to subSequenceLength, transformed, multiplied bin by bin with
     * alphaReal, which must hold an interleaved real/imaginary spectrum of at least 2 *
     * subSequenceLength values, and transformed back. When alphaReal is the spectrum of the
     * series, the real part at j + windowSize - 1 is the dot product of the query with the window
     * starting at j.
     */
    private static double[] computeDistanceProfile(double[] alphaReal, double[] queries, int subSequenceLength,
                                                   int windowSize,
                                                   double[] beta, double[] gamma) {
        // Reverses the caller's array in place; the reversal turns the convolution below into a
        // correlation.
        ArrayUtils.reverse(queries);
        double[] querySequenceFilled = DoubleStream.concat(
                DoubleStream.of(queries),
                IntStream.range(0, subSequenceLength - windowSize).mapToDouble(d -> 0))
                .toArray();

        DoubleFFT_1D fft = new DoubleFFT_1D(querySequenceFilled.length);
        // realForwardFull needs room for the full complex spectrum, so the buffer is twice the
        // transform length.
        double[] query = Arrays.copyOf(querySequenceFilled, querySequenceFilled.length << 1);
        fft.realForwardFull(query);

        double[] alphaQueryInner = new double[query.length];
        for (int i = 0; i < query.length; i += 2) {
            Complex alphaCom = new Complex(alphaReal[i], alphaReal[i + 1]);
            Complex queryCom = new Complex(query[i], query[i + 1]);
            Complex product = alphaCom.multiply(queryCom);
            alphaQueryInner[i] = product.getReal();
            alphaQueryInner[i + 1] = product.getImaginary();
        }
        // The inverse transform is scaled, so no further division by the length is needed.
        fft.complexInverse(alphaQueryInner, true);
        // it is only need to get the real part of the result.
        double[] dotProducts = new double[alphaQueryInner.length / 2];
        for (int i = 0; i < alphaQueryInner.length; i += 2) {
            dotProducts[i / 2] = alphaQueryInner[i];
        }
        // The zero padding adds nothing to these sums, so dividing by windowSize gives the query's
        // own mean and population standard deviation.
        double sumZ2 = DoubleStream.of(querySequenceFilled).sum();
        double sumZ22 = DoubleStream.of(querySequenceFilled).map(d -> Math.pow(d, 2.0)).sum();
        double meanZ2 = sumZ2 / windowSize;
        // Each entry becomes sqrt(|2 * (w - (QT - w * meanZ2 * beta_j) / (std * gamma_j))|), the
        // z-normalized Euclidean distance when beta holds window means and gamma window standard
        // deviations; beta and gamma need subSequenceLength - windowSize + 1 entries to match the
        // dot-product slice.
        double std = Math.sqrt(sumZ22 / windowSize - Math.pow(meanZ2, 2));
        // Pearson Correlation
        return MatrixUtils.createRealVector(Arrays.copyOfRange(dotProducts, windowSize - 1, subSequenceLength))
                .subtract(MatrixUtils.createRealVector(beta).mapMultiply(windowSize * meanZ2))
                .ebeDivide(MatrixUtils.createRealVector(gamma).mapMultiply(std))
                .mapMultiply(-1.0)
                .mapAdd(windowSize)
                .mapMultiply(2.0)
                .map(d -> Math.sqrt(Math.abs(d)))
                .toArray();
    }

    /**
     * Sliding-window statistics from prefix sums: alpha is each window's sum, beta its sum of
     * squares, mu its mean, sig its population variance and gamma its standard deviation, one
     * entry per window start. For 1, 2, 3, 4, 5 and windowSize 3: alpha = 6, 9, 12, beta = 14, 29,
     * 50, mu = 2, 3, 4 and sig = 2/3 for every window.
     */
    private static ParameterSet computeSlidingStats(double[] subSequence, int windowSize) {
        int n = subSequence.length;
        DoubleFFT_1D fft = new DoubleFFT_1D(n);
        // The full spectrum of the series, as interleaved real and imaginary parts, is handed to
        // ParameterSet along with the statistics.
        double[] subSequenceSt = Arrays.copyOf(subSequence, 2 * n);
        fft.realForwardFull(subSequenceSt);

        double[] s = new double[subSequence.length];
        double[] s2 = new double[subSequence.length];
        s[0] = subSequence[0];
        s2[0] = Math.pow(subSequence[0], 2);
        // s[k] and s2[k] are running sums of the values and of their squares up to k.
        for (int i = 0; i < subSequence.length - 1; i++) {
            s[i + 1] = s[i] + subSequence[i + 1];
            s2[i + 1] = s2[i] + Math.pow(subSequence[i + 1], 2);
        }
        double[] firstS = Arrays.copyOfRange(s, windowSize - 1, n);
        // zeroS is the prefix sum ending just before each window (0 for the first), so firstS -
        // zeroS gives window j the sum s[j + w - 1] - s[j - 1].
        double[] zeroS = new double[n - windowSize + 1];
        zeroS[0] = 0.0;
        double[] temp = Arrays.copyOfRange(s, 0, n - windowSize);
        System.arraycopy(temp, 0, zeroS, 1, n - windowSize);

        RealVector firstSub = MatrixUtils.createRealVector(firstS);
        RealVector zeroSub = MatrixUtils.createRealVector(zeroS);

        double[] firstS2 = Arrays.copyOfRange(s2, windowSize - 1, n);
        double[] zeroS2 = new double[n - windowSize + 1];
        zeroS2[0] = 0.0;
        double[] temp2 = Arrays.copyOfRange(s2, 0, n - windowSize);
        System.arraycopy(temp2, 0, zeroS2, 1, n - windowSize);

        RealVector firstSub2 = MatrixUtils.createRealVector(firstS2);
        RealVector zeroSub2 = MatrixUtils.createRealVector(zeroS2);

        RealVector alpha = firstSub.subtract(zeroSub);
        RealVector beta = firstSub2.subtract(zeroSub2);
        RealVector mu = alpha.mapDivide(windowSize);
        // Variance as mean of squares minus squared mean; a window of equal values gives 0 and so
        // a zero standard deviation.
        RealVector sig = beta.mapDivide(windowSize).subtract(mu.map(d -> Math.pow(d, 2.0)));
        RealVector gamma = sig.map(Math::sqrt);
        return new ParameterSet(n, MatrixUtils.createRealVector(subSequenceSt), alpha, beta, mu, gamma,
                sig);
    }

    /**
     * Forward rolling update along one diagonal: fills f[o1 + 1..o2] from the seed f[o1], where n
     * = o1 + orderDiff is the seed row's partner. Each step forward adds x[k + w] * x[k +
     * orderDiff + w] and removes x[k] * x[k + orderDiff], and the running sum of these corrections
     * is added to the seed. Nothing is written when o2 <= o1.
     */
    private static void accumulateShifted(double[] subSequence, double[] f, int o1, int windowSize, int o2, int n,
                                          int orderDiff) {
        if (o1 + 1 < o2 + 1) {
            double[] subSequenceSlice1 = Arrays.copyOfRange(subSequence, o1 + windowSize, o2 + windowSize);
            double[] subSequenceSlice2 = Arrays.copyOfRange(subSequence, n + windowSize, o2 + windowSize + orderDiff);
            double[] subSequenceSlice3 = Arrays.copyOfRange(subSequence, o1, o2);
            double[] subSequenceSlice4 = Arrays.copyOfRange(subSequence, n, o2 + orderDiff);
            double[] s3 = MatrixUtils.createRealVector(subSequenceSlice1)
                    .ebeMultiply(MatrixUtils.createRealVector(subSequenceSlice2))
                    .subtract(MatrixUtils.createRealVector(subSequenceSlice3)
                            .ebeMultiply(MatrixUtils.createRealVector(subSequenceSlice4)))
                    .toArray();
            double[] cumsumS3 = new double[s3.length];
            cumsumS3[0] = s3[0];
            for (int i = 1; i < s3.length; i++) {
                cumsumS3[i] = cumsumS3[i - 1] + s3[i];
            }
            // Row o1 + 1 gets the first correction, row o1 + 2 the first two, and so on up to o2.
            int dummy = o1 + 1;
            for (double aCumsumS3 : cumsumS3) {
                f[dummy] = aCumsumS3 + f[o1];
                dummy += 1;
            }
        }
    }

    public static void main(String... args) {
        // runs the sliding statistics on a small sample series
        double[] sample = new double[]{1.0, 2.0, 3.0, 4.0, 5.0};
        computeSlidingStats(sample, 3);
    }
}
