/*
 * Pairs a vector with a matrix, keeping both of the caller's arrays as given.
 */
package unnamed;

public class VectorMatrixPair {
    public double[] values;
    public double[][] matrix;

    public VectorMatrixPair(double[] values, double[][] matrix) {
        this.values = values;
        this.matrix = matrix;
    }
}
