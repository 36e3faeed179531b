package unnamed;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.linear.MatrixUtils;

/**
 * Base of the cluster initializers: the input series as data vectors (one row per series, all of
 * the same length) and the reducer that turns a matrix of data vectors into a single vector, the
 * centroid of those vectors.
 *
 * @param <KEY> key type of the input series
 */
public abstract class ClusteringBase<KEY> {

  /**
   * One row per input series, in the order of {@link #keys}
   */
  protected double[][] data;

  /**
   * The key of each row of {@link #data}
   */
  protected final List<KEY> keys;

  /**
   * Gives the single vector view of a matrix of data vectors
   */
  private final MatrixReducer reducer;

  /**
   * Vectorize the input
   *
   * @param input The input series, all of the same length
   * @param reducer The reducer that takes a matrix of data vectors and turns it to a single vector
   */
  protected ClusteringBase(MultiTimeSeries<KEY, Double> input, MatrixReducer reducer) {
    this.reducer = reducer;
    this.keys = new ArrayList<>();
    List<double[]> rows = new ArrayList<>();
    for (Map.Entry<KEY, BoundTimeSeries<Double>> entry : input.materialize().entrySet()) {
      keys.add(entry.getKey());
      rows.add(entry.getValue().stream().mapToDouble(Observation::getValue).toArray());
    }
    if (rows.isEmpty()) {
      throw new TSRuntimeException("clustering needs at least one series");
    }
    for (double[] row : rows) {
      if (row.length != rows.get(0).length) {
        throw new TSRuntimeException("clustering needs series of the same length");
      }
    }
    this.data = rows.toArray(new double[0][]);
  }

  /**
   * @return the initial cluster centroids, one row each
   */
  protected abstract double[][] getInitialClusters();

  /**
   * @return the number of clusters
   */
  protected abstract int getNumClusters();

  /**
   * @return the keys of the data rows
   */
  public final List<KEY> getKeys() {
    return keys;
  }

  /**
   * @return the data vectors, one row per series
   */
  public final double[][] getData() {
    return data;
  }

  /**
   * @return a copy of the initial centroids, so a caller can change it freely
   */
  public final double[][] initialCentroids() {
    double[][] clusters = getInitialClusters();
    double[][] copy = new double[getNumClusters()][];
    for (int i = 0; i < copy.length; i++) {
      copy[i] = clusters[i].clone();
    }
    return copy;
  }

  /**
   * @param rows data vectors of the same length
   * @return the single vector the reducer makes of them
   */
  public final double[] reduce(double[][] rows) {
    return reducer.reduce(MatrixUtils.createRealMatrix(rows)).toArray();
  }
}
