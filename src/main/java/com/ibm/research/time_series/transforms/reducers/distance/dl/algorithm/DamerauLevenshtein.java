package com.ibm.research.time_series.transforms.reducers.distance.dl.algorithm;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Weighted Damerau-Levenshtein distance over two iterators, each read only once. Only three
 * rolling rows of the matrix are kept, so memory grows with the second length alone.
 */
public class DamerauLevenshtein<T> implements IDistanceCalculator<T>, Serializable {

    private IMatcher<T> matcher;

    private double insertCost;

    private double deleteCost;

    private double substituteCost;

    private double transposeCost;

    private boolean useCostFunction = true; // indicates whether to use the matcher's cost functions

    /**
     * The fixed costs stay at 0 and useCostFunction stays true, so the matcher supplies every
     * cost, cell by cell.
     */
    public DamerauLevenshtein(IMatcher<T> matcher) {
        this.matcher = matcher;
    }

    public DamerauLevenshtein(IMatcher<T> matcher, double insertCost, double deleteCost, double substituteCost, double transposeCost) {
        this.matcher = matcher;
        this.insertCost = insertCost;
        this.deleteCost = deleteCost;
        this.substituteCost = substituteCost;
        this.transposeCost = transposeCost;
        // Fixed costs only; the matcher is then used for match() alone.
        this.useCostFunction = false;
    }

    /**
     * Computes the Damerau-Levenshtein distance between two sequences, where elements are compared by the matcher.
     * Transpositions of two adjacent elements are taken into account.
     *
     * @param firstIterator  first sequence.
     * @param secondIterator second sequence.
     * @param firstLength    first sequence's length.
     * @param secondLength   second sequence's length.
     * @return distance.
     */

    @Override
    public double computeDistance(Iterator<T> firstIterator, Iterator<T> secondIterator, int firstLength, int secondLength) {
        List<Object> firstWindow = new ArrayList<>();
        List<Object> secondWindow = new ArrayList<>();
        int i; // iterates through the first sequence
        int j; // iterates through the second sequence
        double cost; // cost for this step
        int cur = 1; // cursor

        // An empty sequence returns the other length as a plain count, whatever the configured
        // costs, and neither iterator is read.
        if (firstLength == 0) return secondLength;
        if (secondLength == 0) return firstLength;

        // only the last three rows of the distance matrix are kept
        double[][] ds = new double[3][secondLength + 1];

        // first column: edit distance of each rolling row against the empty prefix of the second sequence
        for (i = 0; i < 3; i++) {
            ds[i][0] = i;
        }

        // first row: edit distance against the empty prefix of the first sequence
        for (j = 1; j <= secondLength; j++) {
            ds[0][j] = j;
        }

        // Row i is written to ds[cur]: ds[1] for the first row, then always ds[2], while ds[0] and
        // ds[1] hold rows i-2 and i-1 after each shift.
        for (i = 1; i <= firstLength; i++) {
            cur = 1; // cursor should be 1
            if (i > 1) {            //  cursor = 2
                cur = 2;
                ds[2][0] = i;       // place the current row as edit distance number
                // firstWindow[0] is the previous element of the first sequence, firstWindow[1] the
                // current one.
                firstWindow.set(0, firstWindow.get(1));
            }

            if (firstIterator.hasNext()) {
                // The first element is added twice so both window slots exist before set() is used
                // on later rows.
                if (i == 1) {
                    T object = firstIterator.next();
                    firstWindow.add(object);
                    firstWindow.add(object);
                } else {
                    firstWindow.set(1, firstIterator.next());
                }
            } else {
                // The first iterator must yield at least firstLength elements; any extra ones are
                // never read.
                throw new TSRuntimeException("Length mismatch", new IndexOutOfBoundsException());
            }

            for (j = 1; j <= secondLength; j++) {
                // The second iterator cannot be rewound, so it is drained during the first row and
                // cached in secondWindow for every later row.
                if (i == 1) {
                    if (secondIterator.hasNext()) {
                        secondWindow.add(secondIterator.next());
                    } else {
                        throw new TSRuntimeException("Length mismatch", new IndexOutOfBoundsException());
                    }
                }

                if (useCostFunction) {
                    // Window order is previous first, previous second, current second, current
                    // first; it has 2 elements at (1,1), 3 on the first row or column, and 4
                    // elsewhere.
                    List<T> window = new ArrayList<>();
                    if (i > 1) window.add((T) firstWindow.get(0));
                    if (j > 1) window.add((T) secondWindow.get(j - 2));
                    window.add((T) secondWindow.get(j - 1));
                    window.add((T) firstWindow.get(1));

                    // call the cost functions for the current window, and assign the costs
                    insertCost = matcher.getInsertCost(window);
                    deleteCost = matcher.getDeleteCost(window);
                    substituteCost = matcher.getSubstituteCost(window);
                    transposeCost = matcher.getTransposeCost(window);
                }

                // A match costs nothing; otherwise the current substitution cost applies.
                cost = matcher.match((T) firstWindow.get(1), (T) secondWindow.get(j - 1)) ? 0 : substituteCost;
                ds[cur][j] = Math.min(
                        Math.min(ds[cur - 1][j] + deleteCost,               // deletion
                                ds[cur][j - 1] + insertCost),           // insertion
                        ds[cur - 1][j - 1] + cost);                      // substitution

                // transposition of two adjacent elements
                if (i > 1 && j > 1 && matcher.match((T) firstWindow.get(1), (T) secondWindow.get(j - 2)) && matcher.match((T) firstWindow.get(0), (T) secondWindow.get(j - 1))) {
                    // Reached only when the current first element matches the previous second and
                    // the previous first matches the current second; if the current pair also
                    // matches, cost stays 0. Here i > 1 means cur is 2, so ds[cur - 2] is row i-2.
                    if (cost > 0) cost = transposeCost;
                    // With unit costs, "ab" against "ba" ends at 1 here: ds[0][0] + 1 beats the
                    // other three moves at 2.
                    ds[cur][j] = Math.min(ds[cur][j],
                            ds[cur - 2][j - 2] + cost);
                }
            }

            // No shift after the first row, because row 1 already sits in ds[1] and row 2 goes
            // into ds[2].
            if (i > 1) {
                for (j = 0; j <= secondLength; j++) {
                    ds[0][j] = ds[1][j];
                    ds[1][j] = ds[2][j];
                }
            }

        }

        // A single row leaves its result in ds[1]; otherwise ds[2] still holds the last row after
        // the shift.
        return firstLength > 1 ? ds[2][secondLength] : ds[1][secondLength];
    }

    /**
     * Same recurrence as computeDistance, plus the alignment appended to path; path is not cleared
     * first. backtrack keeps every cell, so memory grows with firstLength times secondLength.
     */
    public double computeDistanceAndAlign(Iterator<T> firstIterator, Iterator<T> secondIterator, int firstLength, int secondLength, List<int[]> path) {
        List<Object> firstWindow = new ArrayList<>();
        List<Object> secondWindow = new ArrayList<>();
        int i; // iterates through the first sequence
        int j; // iterates through the second sequence
        double cost; // cost for this step
        int cur = 1; // cursor

        // With an empty sequence, path is left untouched.
        if (firstLength == 0) return secondLength;
        if (secondLength == 0) return firstLength;

        // only the last three rows of the distance matrix are kept
        double[][] ds = new double[3][secondLength + 1];
        // predecessor cell of each cell, used to recover the alignment
        int[][][] backtrack = new int[firstLength + 1][secondLength + 1][2];

        // first column: edit distance of each rolling row against the empty prefix of the second sequence
        for (i = 0; i < 3; i++) {
            ds[i][0] = i;
        }

        // first row: edit distance against the empty prefix of the first sequence
        for (j = 1; j <= secondLength; j++) {
            ds[0][j] = j;
        }

        for (i = 1; i <= firstLength; i++) {
            cur = 1; // cursor should be 1
            if (i > 1) {            //  cursor = 2
                cur = 2;
                ds[2][0] = i;       // place the current row as edit distance number
                firstWindow.set(0, firstWindow.get(1));
            }

            if (firstIterator.hasNext()) {
                if (i == 1) {
                    T object = firstIterator.next();
                    firstWindow.add(object);
                    firstWindow.add(object);
                } else {
                    firstWindow.set(1, firstIterator.next());
                }
            } else {
                throw new TSRuntimeException("Length mismatch", new IndexOutOfBoundsException());
            }

            for (j = 1; j <= secondLength; j++) {
                if (i == 1) {
                    if (secondIterator.hasNext()) {
                        secondWindow.add(secondIterator.next());
                    } else {
                        throw new TSRuntimeException("Length mismatch", new IndexOutOfBoundsException());
                    }
                }

                if (useCostFunction) {
                    List<T> window = new ArrayList<>();
                    if (i > 1) window.add((T) firstWindow.get(0));
                    if (j > 1) window.add((T) secondWindow.get(j - 2));
                    window.add((T) secondWindow.get(j - 1));
                    window.add((T) firstWindow.get(1));

                    // call the cost functions for the current window, and assign the costs
                    insertCost = matcher.getInsertCost(window);
                    deleteCost = matcher.getDeleteCost(window);
                    substituteCost = matcher.getSubstituteCost(window);
                    transposeCost = matcher.getTransposeCost(window);
                }

                cost = matcher.match((T) firstWindow.get(1), (T) secondWindow.get(j - 1)) ? 0 : substituteCost;
                // Ties go to the left cell first, then the cell above, then the diagonal.
                if (ds[cur][j - 1] + insertCost <= ds[cur - 1][j] + deleteCost && ds[cur][j - 1] + insertCost <= ds[cur - 1][j - 1] + cost) {
                    backtrack[i][j][0] = i;
                    backtrack[i][j][1] = j - 1;
                } else if (ds[cur - 1][j] + deleteCost <= ds[cur][j - 1] + insertCost && ds[cur - 1][j] + deleteCost <= ds[cur - 1][j - 1] + cost) {
                    backtrack[i][j][0] = i - 1;
                    backtrack[i][j][1] = j;
                } else {
                    backtrack[i][j][0] = i - 1;
                    backtrack[i][j][1] = j - 1;
                }


                ds[cur][j] = Math.min(
                        Math.min(ds[cur][j - 1] + insertCost,               // insertion
                                ds[cur - 1][j] + deleteCost),           // deletion
                        ds[cur - 1][j - 1] + cost);                      // substitution

                // transposition of two adjacent elements
                if (i > 1 && j > 1 && matcher.match((T) firstWindow.get(1), (T) secondWindow.get(j - 2)) && matcher.match((T) firstWindow.get(0), (T) secondWindow.get(j - 1))) {
                    if (cost > 0) cost = transposeCost;
                    // Strict comparison: a transposition that only ties keeps the predecessor
                    // chosen above.
                    if (ds[cur - 2][j - 2] + cost < ds[cur][j]) {
                        backtrack[i][j][0] = i - 2;
                        backtrack[i][j][1] = j - 2;
                    }
                    ds[cur][j] = Math.min(ds[cur][j],
                            ds[cur - 2][j - 2] + cost);
                }
            }

            if (i > 1) {
                for (j = 0; j <= secondLength; j++) {
                    ds[0][j] = ds[1][j];
                    ds[1][j] = ds[2][j];
                }
            }

        }

        // Recover output
        int[] cn = backtrack[firstLength][secondLength];
        // Starts from the predecessor of the last cell and stops at the first cell in row 0 or
        // column 0, whose backtrack entry is never filled; that cell is still added below.
        while (!(cn[0] == 0) && !(cn[1] == 0)) {
            path.add(cn.clone());
            cn = backtrack[cn[0]][cn[1]];
        }
        path.add(cn.clone());
        // Reversed so the path runs from the start of both sequences towards their ends.
        Collections.reverse(path);

        return firstLength > 1 ? ds[2][secondLength] : ds[1][secondLength];
    }
}
