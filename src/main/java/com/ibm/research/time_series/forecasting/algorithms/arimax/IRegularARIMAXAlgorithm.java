package com.ibm.research.time_series.forecasting.algorithms.arimax;

import com.ibm.research.time_series.forecasting.algorithms.IRegularAlgorithmX;
import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithmX;

/**
 * Combines batch and online exogenous-variable forecasting with ARIMA-style order and coefficient
 * accessors. A model that lacks a part returns zero for that order.
 */
public interface IRegularARIMAXAlgorithm extends IRegularAlgorithmX, IRegularOnlineAlgorithmX {

  /**
   * Gets the Autoregression order for the model, zero if not used.
   * 
   * @return the Autoregression order for the model, zero if not used.
   */
  public int getAROrder();

  /**
   * Gets the Moving Average order for the model, zero if not used.
   * 
   * @return the Moving Average order for the model, zero if not used.
   */
  public int getMAOrder();

  /**
   * Gets the Difference order for the model, zero if not used.
   * 
   * @return the Difference order for the model
   */
  public int getDifferenceOrder();

  /**
   * Gets the Autoregression coefficients
   * 
   * @return the Autoregression coefficients
   */
  public double[] getARCoefficients();

  /**
   * Gets the Moving Average non-seasonal coefficients
   * 
   * @return the Moving Average non-seasonal coefficients
   */
  public double[] getMACoefficients();

}
