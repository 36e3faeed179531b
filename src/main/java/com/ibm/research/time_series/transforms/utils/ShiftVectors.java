package com.ibm.research.time_series.transforms.utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds a set of fixed-length vectors; each shift drops the oldest value of every vector and appends a new one.
 */
public class ShiftVectors {
    private List<LinkedList<Double>> rows = new ArrayList<>();

    /**
     * Values are copied into new lists, so later writes to the caller's arrays do not change the
     * held vectors.
     */
    public ShiftVectors(double[][] vectors) {
        for (double[] row : vectors) {
            LinkedList<Double> l = new LinkedList<>();
            for (double x : row) {
                l.add(x);
            }
            rows.add(l);
        }
    }

    /**
     * values needs at least one entry per row, and row i takes values[i]. Example: row [1, 2, 3]
     * shifted with 4 becomes [2, 3, 4].
     */
    public void shift(double[] values) {
        for (int i = 0; i < rows.size(); i++) {
            LinkedList<Double> row = rows.get(i);
            row.removeFirst();
            row.add(values[i]);
        }
    }

    public double[][] getVectors() {
        // Throws when no rows are held.
        double[][] vectors = new double[rows.size()][rows.get(0).size()];
        for (int i = 0; i < rows.size(); i++) {
            vectors[i] = rows.get(i).stream().mapToDouble(f -> f).toArray();
        }
        return vectors;
    }
}
