/*
 * Package-only marker joining IRegularOnlineAlgorithm and Cloneable; it declares no members.
 */
package com.ibm.research.time_series.forecasting.algorithms.arima;

import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;

interface IRegularARMAAlgorithm extends IRegularOnlineAlgorithm, Cloneable {

}
