package unnamed;

import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

/**
 * This interface reduces a matrix to a single vector
 * 
 *
 */
public interface MatrixReducer {
  /**
   * Collapses the matrix into one vector, the single feature view of the data.
   */
  public RealVector reduce(RealMatrix input);
}
