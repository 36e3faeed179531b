/*
 * A regression model over differenced data with no autoregressive or moving-average terms:
 * training and forecasting are inherited, and the AR and MA accessors report order 0 and null
 * coefficients.
 */
package com.ibm.research.time_series.forecasting.algorithms.arimax;

import unnamed.ARIMAXBuilder;

public class DMLRAlgorithm extends AbstractRegularDMLRXAlgorithm implements IRegularARIMAXAlgorithm {
  private static final long serialVersionUID = 464048577323746456L;

  public DMLRAlgorithm(final boolean diffEta, final boolean differenceAllData) {
    super(diffEta, false, differenceAllData);
  }

  /**
   * Turns differencing on or off while always differencing the eta series and using the overall
   * order for every series.
   */
  public DMLRAlgorithm(final boolean disableDifference) {
    super(true, disableDifference, true);
  }

  public DMLRAlgorithm() {
    super(DEFAULT_DIFF_ETA, DEFAULT_DISABLE_DIFFERENCE, DEFAULT_DIFF_ALL_DATA);
  }

  public DMLRAlgorithm(ARIMAXBuilder builder) {
    super(builder);
  }

  @Override
  public double[] getARCoefficients() {
    return null;
  }

  @Override
  public double[] getMACoefficients() {
    return null;
  }

  @Override
  public int getMAOrder() {
    return 0;
  }

  @Override
  public int getAROrder() {
    return 0;
  }

}
