package unnamed;

import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;

import java.util.Random;

/**
 *
 * A cluster initalizer that forms initial clusters by randomly selecting from
 * the input data.
 *
 *
 */
public final class RandomClusterInitializer<KEY> extends ClusteringBase<KEY> {

  /**
   * The number of clusters
   */
  private int clusterCount;
  
  /**
   * The seed for the Random generator used in cluster selection
   * 
   * A null value indicates that the generator is randomly seeded.
   * A non-null value produces reproducable results.
   */
  private Long seed; 
  
  /**
   * Create the random cluster initializer
   * 
   * @param input The input data to be split into clusters
   * @param reducer The reducer that gives a single feature view of the data
   * @param clusterCount The number of clusters to create
   * @param seed The seed for the Random number generator
   */
  public RandomClusterInitializer(MultiTimeSeries<KEY, Double> input, MatrixReducer reducer, int clusterCount, Long seed) {
    super(input, reducer);
    this.clusterCount = clusterCount;
    this.seed = seed;
  }

  @Override
  protected final double[][] getInitialClusters() {
    double[][] clusters = new double[(int) clusterCount][data[0].length];

    // Pick a "clusterCount" of points as the initial centroids
    Random nd = seed == null ? new Random() : new Random(seed);
    for (int i = 0; i < clusters.length; i++) {
      // nextDouble() lies in [0, 1), so the index always falls in 0..data.length-1; e.g. 0.999 *
      // 10 truncates to 9. Picks are with replacement, so two centroids can share a row.
      int selection = (int) (nd.nextDouble() * (double) data.length);
      // The row array itself is stored, so this centroid and the data row are the same array.
      clusters[i] = data[selection];
    }

    return clusters;
  }

  @Override
  protected final int getNumClusters() {
    return (int) clusterCount;
  }

}
