package unnamed;

public class VectorMatrixPair {
    public double[] vector;
    public double[][] matrix;

    /**
     * Keeps the given references as passed, with no copies made.
     */
    public VectorMatrixPair(double[] vector, double[][] matrix) {
        this.vector = vector;
        this.matrix = matrix;
    }
}
