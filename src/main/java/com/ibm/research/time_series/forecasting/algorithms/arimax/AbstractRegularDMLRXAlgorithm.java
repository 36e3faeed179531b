/*
 * Fits a linear regression of a target series on exogenous feature series, optionally differencing
 * both first, and forecasts by applying the fitted coefficients to new feature values and undoing
 * the target differencing. trainModel validates shapes, computeDiffOrder picks difference orders,
 * builds the differencers and returns the differenced, truncated data, and computeRegression fits
 * intercept and slopes by ordinary least squares. forecastAhead reads the coefficients and
 * differencer state left by training, and passes the linear sum through computeForecastY, which
 * subclasses may override to use the step count. Before training, or after resetModel,
 * isInitialized is false and forecasts are NaN.
 */
package com.ibm.research.time_series.forecasting.algorithms.arimax;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithmX;
import com.ibm.research.time_series.forecasting.algorithms.arima.RegularARIMAAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.linear.MLRAlgorithmBuilder;
import com.ibm.research.time_series.forecasting.util.OnlineDifferencer;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.stream.DoubleStream;

import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;

import unnamed.VectorMatrixPair;
import unnamed.ARIMAXBuilder;

public abstract class AbstractRegularDMLRXAlgorithm implements IRegularOnlineAlgorithmX {
  private static final long serialVersionUID = -5518913126997927862L;
  protected static final int ACTUAl_MAX_DIFF_ORDER = 3;
  protected static final int MAX_DIFF_ORDER = 1;
  protected static final long DISTRIBUTION_SEED = 100;
  protected static final double DISTRIBUTION_DEFAULT_MAX = 1e-10;
  protected static final double DISTRIBUTION_DEFAULT_MIN = 0;
  protected static final boolean DEFAULT_DIFF_ETA = true;
  protected static final boolean DEFAULT_DISABLE_DIFFERENCE = false;
  protected static final boolean DEFAULT_DIFF_ALL_DATA = true;

  protected static double RANDOM_GENERATOR_RANGE = 1e-10;

  // State Vectors

  protected OnlineDifferencer targetDifferencer = null;
  protected OnlineDifferencer eetaDifferencer = null;
  /**
   * One differencer per feature, with a null entry where that feature is not differenced; training
   * feeds them every training row.
   */
  protected OnlineDifferencer[] featureDifferencers = null;
  protected int[] featureDiffOrders = null;

  // Model Vectors
  protected double[] regressionParameters = null;
  /**
   * Set from the first OLS coefficient, with NaN replaced by 0.
   */
  protected double intercept;

  /**
   * Stays -1 until the first trainModel call, which fixes it to the row width; later calls keep
   * that width until resetModel sets it back to -1.
   */
  protected int numExogenousVariables = -1;
  protected double data_average = 0;

  protected final boolean diffEta;
  protected final boolean disableDifference;
  protected final boolean differenceAllData;

  /**
   * Length of the raw target array from the last training, counted before the leading rows are
   * dropped.
   */
  protected int sampleCount = 0;
  protected boolean armaResidualsofTarget = false;
  protected int minTrainingData = -1;
  protected int targetDiffOrder = 0;
  /**
   * Number of leading rows dropped from both target and features after differencing; 0 means the
   * regression ran on raw data.
   */
  protected int overallDiffOrder = 0;


  /**
   * Packs the three flags into a builder and delegates to the builder constructor, so both paths
   * set the same final fields.
   */
  public AbstractRegularDMLRXAlgorithm(boolean diffEta, boolean disableDifference, boolean differenceAllData) {
    this(new ARIMAXBuilder().withDiffEta(diffEta).withDisableDifference(disableDifference).withDifferenceAllData(differenceAllData));

  }

  public AbstractRegularDMLRXAlgorithm(MLRAlgorithmBuilder builder) {
    this.diffEta = builder.isDiffEta();
    this.disableDifference = builder.isDisableDifference();
    this.differenceAllData = builder.isDifferenceAllData();

  }

  protected AbstractRegularDMLRXAlgorithm(ARIMAXBuilder builder) {
    this((MLRAlgorithmBuilder) builder);
  }

  @Override
  public String getAlgorithmIdentifier() {
    // Uses the value-based hashCode below, so two models with identical trained state get the same
    // identifier.
    return getAlgorithmName() + ":" + hashCode();
  }


  @Override
  public String getAlgorithmName() {
    return getClass().getSimpleName();
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
  }

  @Override
  public void updateModel(final double[] targets, final double[][] exogenous) throws PMException {
    trainModel(targets, exogenous);

  }

  @Override
  public double forecastAhead(final int k, final double[] exogenous) throws PMException {

    // A non-positive horizon yields NaN rather than an exception; the horizon is otherwise only
    // passed on to computeForecastY.
    if (k <= 0)
      return Double.NaN;

    if (!isInitialized())
      return Double.NaN;

    // Unlike an untrained model, a width mismatch throws, because the coefficient loop below
    // indexes one coefficient per feature.
    if (exogenous.length != numExogenousVariables) {
      throw new IllegalArgumentException("Number of exogenous variables does not match the number trained on (" + numExogenousVariables + ")");
    }

    double computedEtaForecast;

    final double[] expandedEx = new double[exogenous.length];
    final OnlineDifferencer[] exDiffs = new OnlineDifferencer[featureDifferencers.length];

    System.arraycopy(exogenous, 0, expandedEx, 0, exogenous.length);

    // When no differencing was chosen every featureDifferencers entry is null anyway, so raw
    // feature values would pass through unchanged.
    if (overallDiffOrder > 0) {
      // Difference the current observed features
      for (int i = 0; i < numExogenousVariables; i++) {
        if (featureDifferencers[i] == null)
          continue;
        // Differences through a clone, so the stored differencer is never called with forecast
        // inputs and repeated forecasts start from the state training left.
        exDiffs[i] = featureDifferencers[i].clone();
        expandedEx[i] = exDiffs[i].difference(expandedEx[i]);
      }
    }

    computedEtaForecast = 0;
    // Dot product of the (possibly differenced) features with the slopes; for example features [2,
    // 3] and slopes [0.5, 1] give 4.
    for (int i = 0; i < expandedEx.length; i++) {
      final double ex = expandedEx[i];
      final double phi = regressionParameters[i];
      computedEtaForecast = computedEtaForecast + ex * phi;
    }

    // Compute the etaForecast

    final double modelEtaForecast = computeForecastY(k, computedEtaForecast);


    // With no target differencer the regression was fitted on the raw target, so its output is
    // already on the target's scale.
    double yForecast = modelEtaForecast;
    if (targetDifferencer != null) {
      yForecast = targetDifferencer.undifference(modelEtaForecast);
    }


    return yForecast;
  }

  /**
   * The base version ignores kstep and adds the intercept, so every horizon gets the same value;
   * with intercept 1 and sum 4 the result is 5.
   */
  protected double computeForecastY(final int kstep, final double computedEtaForecast) throws PMException {
    double modelEtaForecast;
    modelEtaForecast = this.intercept + computedEtaForecast;
    return modelEtaForecast;
  }

  @Override
  public boolean trainModel(final double[] targets, final double[][] exogenous) throws PMException {
    // Copies the targets because computeDiffOrder differences its array in place.
    final double[] X = Arrays.copyOfRange(targets, 0, targets.length);
    final int tlen = targets.length;

    // Each exogenous row holds one observation with one value per feature, so row count must match
    // target length and every row must have the same width.
    if (!(exogenous.length > 0 && X.length > 0)) {
      throw new PMException("Input Error: Length of exogenous = " + exogenous.length + " Length of Y=" + X.length);
    }

    final int exlen = exogenous[0].length;

    if (X.length != exogenous.length)
      throw new PMException("Input Error: Lengths of exogenous time series is not the equal to target timeseries.");

    for (final double[] e : exogenous) {
      if (e.length != exlen) {
        throw new PMException("Input Error: Lengths of exogenous time series is not the same.");
      }
    }

    // Only the first training fixes the width; computeDiffOrder sizes its arrays from this field,
    // not from the current rows.
    if ((numExogenousVariables == -1) && exogenous.length > 0) {
      numExogenousVariables = exlen;
    }

    final VectorMatrixPair vmp = computeDiffOrder(X, exogenous);
    computeRegression(vmp.values, vmp.matrix);

    // Records the raw length, not the truncated length the regression actually used.
    sampleCount = tlen;

    return isInitialized();
  }

  protected void computeRegression(final double[] yData, final double[][] xData) {
    final OLSMultipleLinearRegression regression = new OLSMultipleLinearRegression();
    final double[] b;

    try {
      // Apache Commons OLS fits an intercept by default, so b[0] is the intercept and b[1..] are
      // the slopes in feature order; it throws when there are too few rows for the number of
      // features.
      regression.newSampleData(yData, xData);
      b = regression.estimateRegressionParameters();
    } catch (final Exception ex) {
      throw ex;
    }

    intercept = b[0];
    regressionParameters = Arrays.copyOfRange(b, 1, b.length);

    if (Double.isNaN(intercept))
      intercept = 0;
  }


  /**
   * Differences X_1 in place and returns the target and feature data aligned row by row.
   */
  protected VectorMatrixPair computeDiffOrder(double[] X_1, final double[][] exogenous) {
    featureDiffOrders = new int[numExogenousVariables];
    featureDifferencers = new OnlineDifferencer[numExogenousVariables];
    // Each series gets its own order, found with MAX_DIFF_ORDER passed as the limit.
    targetDiffOrder = RegularARIMAAlgorithm.findDifferenceOrder(X_1, MAX_DIFF_ORDER);

    // Transposes observation rows into one series per feature; rows [[1, 10], [2, 20]] become [[1,
    // 2], [10, 20]].
    final double[][] tFeaturesByObservations = new double[numExogenousVariables][exogenous.length];
    for (int f = 0; f < numExogenousVariables; f++) {
      for (int o = 0; o < exogenous.length; o++) {
        tFeaturesByObservations[f][o] = exogenous[o][f];
      }
    }

    for (int i = 0; i < featureDiffOrders.length; i++) {
      featureDiffOrders[i] = RegularARIMAAlgorithm.findDifferenceOrder(tFeaturesByObservations[i], MAX_DIFF_ORDER);
    }

    // free memory
    for (int i = 0; i < featureDiffOrders.length; i++)
      tFeaturesByObservations[i] = null;
    // The largest order across target and features decides truncation; target 0 and features [1,
    // 0] give 1. At least one feature is required, since max() of an empty stream has no value and
    // getAsInt throws.
    overallDiffOrder = Math.max(targetDiffOrder, Arrays.stream(featureDiffOrders).max().getAsInt());
    if (disableDifference)
      overallDiffOrder = 0;
    final double[][] Y;
    if (overallDiffOrder <= 0) {
      Y = exogenous;
      targetDifferencer = null;
      eetaDifferencer = null;
    } else {
      // With differenceAllData every series is differenced at the overall order; otherwise each
      // uses its own order and series of order 0 get no differencer.
      if (differenceAllData) {
        targetDifferencer = new OnlineDifferencer(overallDiffOrder);
        if (diffEta)
          eetaDifferencer = new OnlineDifferencer(overallDiffOrder);
      } else {
        targetDifferencer = targetDiffOrder == 0 ? null : new OnlineDifferencer(targetDiffOrder);
        if (diffEta)
          eetaDifferencer = targetDiffOrder == 0 ? null : new OnlineDifferencer(targetDiffOrder);
      }

      // Every target value is fed in order, so the differencer ends holding the state that
      // undifference uses at forecast time.
      for (int i = 0; i < X_1.length; i++) {
        if (targetDifferencer != null) {
          X_1[i] = targetDifferencer.difference(X_1[i]);
        }
      }

      if (targetDifferencer != null) {
        // With differenceAllData the target differencer uses the overall order, so targetDiffOrder
        // is raised to match; target 0 with a feature at 1 becomes 1.
        targetDiffOrder = targetDifferencer.getOrder();
      }
      // truncate data
      X_1 = Arrays.copyOfRange(X_1, overallDiffOrder, X_1.length);

      for (int i = 0; i < featureDiffOrders.length; i++) {
        featureDifferencers[i] = differenceAllData ? new OnlineDifferencer(overallDiffOrder)
            : (featureDiffOrders[i] == 0 ? null : new OnlineDifferencer(featureDiffOrders[i]));
      }

      // Diff Original with new differencers
      final double[][] modDiffedDeterminants = new double[exogenous.length][];
      // Copies each row so the caller's arrays stay unchanged; features without a differencer keep
      // their raw values in the copy.
      for (int i = 0; i < exogenous.length; i++) {
        modDiffedDeterminants[i] = Arrays.copyOf(exogenous[i], exogenous[i].length);
      }

      for (int i = 0; i < exogenous.length; i++) {
        for (int f = 0; f < numExogenousVariables; f++) {
          if (featureDifferencers[f] == null)
            continue;
          modDiffedDeterminants[i][f] = featureDifferencers[f].difference(exogenous[i][f]);
        }
      }

      Y = Arrays.copyOfRange(modDiffedDeterminants, overallDiffOrder, exogenous.length);
    } // else

    return new VectorMatrixPair(X_1, Y);
  }

  @Override
  public boolean isInitialized() {
    // Also requires the target differencer, when one exists, to report itself initialized, since
    // forecasts are undifferenced through it.
    return regressionParameters != null && (targetDifferencer == null || targetDifferencer.isInitialized());
  }

  @Override
  public void resetModel() {
    // Orders of zero discard the differencers; otherwise existing differencers are reset in place
    // and kept for retraining.
    if (targetDiffOrder <= 0) {
      targetDifferencer = null;
      featureDifferencers = null;
    } else {
      if (targetDifferencer != null) {
        targetDifferencer.reset();
        for (final OnlineDifferencer oEx : featureDifferencers) {
          if (oEx != null) {
            oEx.reset();
          }
        }
      }
    }

    // Clearing the coefficients makes isInitialized false, so forecasts return NaN until the next
    // trainModel.
    numExogenousVariables = -1;
    regressionParameters = null;

  }

  @Override
  public String toString() {
    // Arrays are cut to their first 8 entries to keep the text short.
    return "AbstractRegularDMLRXAlgorithm [targetDifferencer=" + targetDifferencer + ", eetaDifferencer=" + eetaDifferencer
        + ", featureDifferencers="
        + (featureDifferencers != null ? Arrays.asList(featureDifferencers).subList(0, Math.min(featureDifferencers.length, 8)) : null)
        + ", featureDiffOrders="
        + (featureDiffOrders != null ? Arrays.toString(Arrays.copyOf(featureDiffOrders, Math.min(featureDiffOrders.length, 8))) : null)
        + ", regressionParameters="
        + (regressionParameters != null ? Arrays.toString(Arrays.copyOf(regressionParameters, Math.min(regressionParameters.length, 8)))
            : null)
        + ", intercept=" + intercept + ", numExogenousVariables=" + numExogenousVariables + ", data_average=" + data_average + ", diffEta="
        + diffEta + ", disableDifference=" + disableDifference + ", differenceAllData=" + differenceAllData + ", sampleCount=" + sampleCount
        + ", minTrainingData=" + minTrainingData + ", targetDiffOrder=" + targetDiffOrder + ", overallDiffOrder=" + overallDiffOrder + "]";
  }

  @Override
  public AbstractRegularDMLRXAlgorithm clone() {
    AbstractRegularDMLRXAlgorithm result = null;
    try {
      // The default clone copies fields by reference; the differencers are then replaced with
      // clones when a target differencer exists.
      result = (AbstractRegularDMLRXAlgorithm) super.clone();
      if (this.targetDifferencer != null) {
        result.targetDifferencer = this.targetDifferencer.clone();
        // The array and each feature differencer inside it are copied, so nothing is shared with
        // the original.
        result.featureDifferencers = this.featureDifferencers.clone();
        for (int i = 0; i < result.featureDifferencers.length; i++) {
          if (this.featureDifferencers[i] != null)
            result.featureDifferencers[i] = this.featureDifferencers[i].clone();
        }
      }
    } catch (final CloneNotSupportedException e) {
      // On failure the stack trace is printed and null is returned.
      e.printStackTrace();
    }

    return result;
  }


  @Override
  public double[] getRelativeContribution() {
    if (isInitialized()) {
      // Contributions are absolute slopes scaled to sum to 1; slopes [2, -1, 1] give [0.5, 0.25,
      // 0.25]; all-zero slopes divide 0 by 0 and give NaN.
      final double[] contributionValues = DoubleStream.of(this.regressionParameters).map(d -> Math.abs(d)).toArray();
      final double sum = DoubleStream.of(contributionValues).sum();
      return DoubleStream.of(contributionValues).map(d -> d / sum).toArray();
    } else {
      return null;
    }
  }

  public int getOverallDiffOrder() {
    return overallDiffOrder;
  }

  public int getDifferenceOrder() {
    return targetDiffOrder;
  }

  @Override
  public int getSampleCount() {
    // Returns -1 rather than a stale count when the model is not usable.
    if (!isInitialized()) {
      return -1;
    }
    return sampleCount;
  }

  @Override
  public int hashCode() {
    // Covers the trained state and flags but not armaResidualsofTarget, matching equals below.
    final int prime = 31;
    int result = 1;
    long temp;
    temp = Double.doubleToLongBits(data_average);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    result = prime * result + (diffEta ? 1231 : 1237);
    result = prime * result + (differenceAllData ? 1231 : 1237);
    result = prime * result + (disableDifference ? 1231 : 1237);
    result = prime * result + ((eetaDifferencer == null) ? 0 : eetaDifferencer.hashCode());
    result = prime * result + Arrays.hashCode(featureDiffOrders);
    result = prime * result + Arrays.hashCode(featureDifferencers);
    temp = Double.doubleToLongBits(intercept);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    result = prime * result + minTrainingData;
    result = prime * result + numExogenousVariables;
    result = prime * result + overallDiffOrder;
    result = prime * result + Arrays.hashCode(regressionParameters);
    result = prime * result + sampleCount;
    result = prime * result + targetDiffOrder;
    result = prime * result + ((targetDifferencer == null) ? 0 : targetDifferencer.hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj)
      return true;
    // Uses instanceof, so instances of different subclasses with the same state compare equal.
    if (!(obj instanceof AbstractRegularDMLRXAlgorithm))
      return false;
    final AbstractRegularDMLRXAlgorithm other = (AbstractRegularDMLRXAlgorithm) obj;
    if (Double.doubleToLongBits(data_average) != Double.doubleToLongBits(other.data_average))
      return false;
    if (diffEta != other.diffEta)
      return false;
    if (differenceAllData != other.differenceAllData)
      return false;
    if (disableDifference != other.disableDifference)
      return false;
    if (eetaDifferencer == null) {
      if (other.eetaDifferencer != null)
        return false;
    } else if (!eetaDifferencer.equals(other.eetaDifferencer))
      return false;
    if (!Arrays.equals(featureDiffOrders, other.featureDiffOrders))
      return false;
    if (!Arrays.equals(featureDifferencers, other.featureDifferencers))
      return false;
    if (Double.doubleToLongBits(intercept) != Double.doubleToLongBits(other.intercept))
      return false;
    if (minTrainingData != other.minTrainingData)
      return false;
    if (numExogenousVariables != other.numExogenousVariables)
      return false;
    if (overallDiffOrder != other.overallDiffOrder)
      return false;
    if (!Arrays.equals(regressionParameters, other.regressionParameters))
      return false;
    if (sampleCount != other.sampleCount)
      return false;
    if (targetDiffOrder != other.targetDiffOrder)
      return false;
    if (targetDifferencer == null) {
      if (other.targetDifferencer != null)
        return false;
    } else if (!targetDifferencer.equals(other.targetDifferencer))
      return false;
    return true;
  }

  public boolean isArmaResidualsofTarget() {
    return armaResidualsofTarget;
  }

  public void setArmaResidualsofTarget(boolean armaResidualsofTarget) {
    this.armaResidualsofTarget = armaResidualsofTarget;
  }

}
