/*
 * Reduces a matrix to one vector. It forms XᵀX from train and double-centers it with C = I −
 * (1/n)·J, where n is the column count of train. It then returns the eigenvector at index 0 of the
 * result.
 */
package unnamed;

import org.apache.commons.math3.linear.EigenDecomposition;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

public final class PrincipalComponentSolver implements MatrixReducer {

    @Override
    public final RealVector reduce(final RealMatrix train) {
        final RealMatrix covM   = train.transpose().multiply(train);
        final RealMatrix I      = MatrixUtils.createRealIdentityMatrix(covM.getRowDimension());
        final double[][] unitArray = new double[covM.getRowDimension()][covM.getColumnDimension()];

        for (int i=0; i<unitArray.length; i++) {
            for (int j=0; j<unitArray[i].length; j++) {
                unitArray[i][j] = 1d;
            }
        }

        // Each entry becomes -1/n. With 4 columns every entry is -0.25, so C has 0.75 on the
        // diagonal and -0.25 elsewhere.
        final RealMatrix unit = MatrixUtils.createRealMatrix(unitArray).scalarMultiply(-1d/train.getColumnDimension());
        final RealMatrix C    = I.add(unit);

        RealMatrix Sigma = C.transpose().multiply(covM).multiply(C);

        // copy the lower triangle into the upper triangle to make the matrix symmetric
        for (int i=0; i<Sigma.getRowDimension(); i++) {
            for (int j=i+1; j<Sigma.getColumnDimension(); j++) {
                // Upper entries are overwritten from their mirrored lower entries, so any rounding
                // difference between the two triangles is removed before the decomposition.
                Sigma.setEntry(i, j, Sigma.getEntry(j, i));
            }
        }

        final EigenDecomposition eigDecomp = new EigenDecomposition(Sigma);

        // Only the eigenvector at index 0 is kept, as chosen by EigenDecomposition's own ordering.
        final RealVector w_pca = eigDecomp.getEigenvector(0);

        return w_pca;
    }

}
