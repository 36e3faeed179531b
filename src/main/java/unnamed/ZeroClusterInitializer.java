package unnamed;

import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;

/**
 * Generates a cluster initializer that zeros all cluster centroids.
 * 
 *
 */
public final class ZeroClusterInitializer<KEY> extends ClusteringBase<KEY> {
  
  /**
   * The zeroed out centroids
   */
  private double[][] centroids;
  
  /**
   * The number of clusters to create
   */
  private int clusterCount;
  
  /**
   * Craete the ZeroClusterInitializer
   * @param input The input data that we are to vectorize
   * @param reducer The reducer that takes the matrix of data vectors and turns them to a single vector
   * @param clusterCount The number of clusters to create
   */
  public ZeroClusterInitializer(MultiTimeSeries<KEY, Double> input, MatrixReducer reducer, int clusterCount) {
    super(input, reducer);
    this.clusterCount = clusterCount;
    // Every centroid has the width of one data row, so data must hold at least one row. New Java
    // double arrays already start at 0.0.
    this.centroids = new double[clusterCount][data[0].length];
    for (int i = 0; i < centroids.length; i++) {
      for (int j = 0; j < centroids[i].length; j++) {
        centroids[i][j] = 0.0;
      }
    }
  }

  @Override
  protected final double[][] getInitialClusters() {
    // The same array is returned on every call, so changes a caller makes persist into later
    // calls.
    return this.centroids;
  }

  @Override
  protected final int getNumClusters() {
    return (int) clusterCount;
  }

}
