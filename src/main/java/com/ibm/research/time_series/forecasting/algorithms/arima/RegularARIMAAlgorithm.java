package com.ibm.research.time_series.forecasting.algorithms.arima;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.AbstractRegularInitializingAlgorithm;
import com.ibm.research.time_series.forecasting.util.MathUtil;
import com.ibm.research.time_series.forecasting.util.OnlineDifferencer;

import java.util.Hashtable;
import java.util.Map;

/**
 * ARIMA model built from an OnlineDifferencer and a RegularARMAAlgorithm. Input values are
 * differenced before they reach the ARMA model, and one-step forecasts are undifferenced back to
 * the original scale.
 */
public class RegularARIMAAlgorithm extends AbstractRegularInitializingAlgorithm implements IRegularARIMAAlgorithm {

	private static final long serialVersionUID = -5508913126997927862L;

	protected static final int MAX_DIFF_ORDER = 2;

	public static final boolean DEFAULT_FORCED_INITIALIZATION = false;

	public static final int DEFAULT_MIN_AR_ORDER = 0;

	public static final int DEFAULT_MAX_AR_ORDER = -1;

	public static final int DEFAULT_MIN_MA_ORDER = 0;

	public static final int DEFAULT_MAX_MA_ORDER = -1;

	public static final int DEFAULT_MIN_TRAINING_DATA = -1;

	public static final int DEFAULT_DIFFERENCE_ORDER = -1;

	public static final int DEFAULT_ERROR_HORIZON_LENGTH = 1;

	protected static final int DEFAULT_NUM_HELDOUT = 0;

	public static final boolean DEFAULT_USE_FULL_ERROR_HISTORY = true;

	protected RegularARMAAlgorithm armaAlgorithm;

	protected OnlineDifferencer differencer = null;

	protected int minTrainingData = 0;

	/** How many times data should be differenced */
	protected int diffOrder = DEFAULT_DIFFERENCE_ORDER;

	/**
	 * Cache of derived models keyed by error horizon. It is built lazily, cleared on every update
	 * and reset, and set to null in clones, so it never outlives the state it was derived from.
	 */
	private transient Map<Integer, RegularARIMAAlgorithm> modelsByOrder = null;

	// ------------------------------
	// Constructors
	// ------------------------------

	public RegularARIMAAlgorithm(int trainingSampleCount) {
		this(DEFAULT_ERROR_HORIZON_LENGTH, DEFAULT_USE_FULL_ERROR_HISTORY, DEFAULT_FORCED_INITIALIZATION, trainingSampleCount, DEFAULT_MIN_AR_ORDER, DEFAULT_MAX_AR_ORDER, DEFAULT_DIFFERENCE_ORDER, DEFAULT_MIN_MA_ORDER, DEFAULT_MAX_MA_ORDER);
	}

	public RegularARIMAAlgorithm() {
		this(DEFAULT_ERROR_HORIZON_LENGTH, DEFAULT_USE_FULL_ERROR_HISTORY, DEFAULT_FORCED_INITIALIZATION, DEFAULT_MIN_TRAINING_DATA, DEFAULT_MIN_AR_ORDER, DEFAULT_MAX_AR_ORDER, DEFAULT_DIFFERENCE_ORDER, DEFAULT_MIN_MA_ORDER, DEFAULT_MAX_MA_ORDER);
	}

	public RegularARIMAAlgorithm(int errorHorizonLength, boolean useFullErrorHistory) {
		this(errorHorizonLength, useFullErrorHistory, DEFAULT_FORCED_INITIALIZATION, DEFAULT_MIN_TRAINING_DATA, DEFAULT_MIN_AR_ORDER, DEFAULT_MAX_AR_ORDER, DEFAULT_DIFFERENCE_ORDER, DEFAULT_MIN_MA_ORDER, DEFAULT_MAX_MA_ORDER);
	}

	public RegularARIMAAlgorithm(int AROrder, int diffOrder, int MAOrder) {
		this(DEFAULT_ERROR_HORIZON_LENGTH, DEFAULT_USE_FULL_ERROR_HISTORY, DEFAULT_FORCED_INITIALIZATION, DEFAULT_MIN_TRAINING_DATA, AROrder, AROrder, diffOrder, MAOrder, MAOrder);
	}

	@Deprecated
	public RegularARIMAAlgorithm(boolean forcedInitialization, int trainingSampleCount, int minAROrder, int maxAROrder, int differenceOrder, int minMAOrder, int maxMAOrder) {
		this(DEFAULT_ERROR_HORIZON_LENGTH, false, forcedInitialization, trainingSampleCount, minAROrder, maxAROrder, differenceOrder, minMAOrder, maxMAOrder);
	}

	public RegularARIMAAlgorithm(int errorHorizonLength, boolean useFullErrorHistory, boolean forcedInitialization, int trainingSampleCount, int minAROrder, int maxAROrder, int differenceOrder, int minMAOrder, int maxMAOrder) {
		this(errorHorizonLength, useFullErrorHistory, forcedInitialization, trainingSampleCount, minAROrder, maxAROrder, differenceOrder, minMAOrder, maxMAOrder, null);

	}

	protected RegularARIMAAlgorithm(int errorHorizonLength, boolean useFullErrorHistory, boolean forcedInitialization, int trainingSampleCount, int minAROrder, int maxAROrder, int differenceOrder, int minMAOrder, int maxMAOrder, ARIMAParameters parameters) {
		this(new ARIMAAlgorithmBuilder().setErrorHorizonLength(errorHorizonLength).setUseFullErrorHistory(useFullErrorHistory).setForcedInitialization(forcedInitialization).setTrainingSampleCount(trainingSampleCount).setMinAROrder(minAROrder).setMaxAROrder(maxAROrder).setDifferenceOrder(differenceOrder).setMinMAOrder(minMAOrder).setMaxMAOrder(maxMAOrder).setARIMAParameters(parameters));
	}

	/**
	 * Initialize an ARIMA algorithm with pre-determined coefficients. This
	 * algorithm is considered to be initialized and will not attempted to
	 * train. Retraining with new data is possible with the train method, but
	 * will implicitly re-initialize the model.
	 * 
	 * @param differenceOrder
	 *            The number of times the data needs to be differenced in order
	 *            for it to be stationary
	 * @param mean
	 *            The mean (aka center, or level) of the time series
	 * @param arCoefficients
	 *            The coefficients for AR values within the model.
	 * @param historicalData
	 *            The most recent historical values, ordered oldest->newest.
	 *            At least {@code getRequiredHistoricalDataCount(arOrder,
	 *            differenceOrder)} values must be provided.
	 * @param maCoefficients
	 *            The coefficients for MA terms within the model.
	 * @param residuals
	 *            The historical residuals (individual prediction errors).
	 *            Values are assumed to be ordered oldest->newest.
	 */
	public RegularARIMAAlgorithm(int differenceOrder, double mean, double[] arCoefficients, double[] historicalData, double[] maCoefficients, double[] residuals) {
		this(DEFAULT_ERROR_HORIZON_LENGTH, DEFAULT_USE_FULL_ERROR_HISTORY, DEFAULT_FORCED_INITIALIZATION, DEFAULT_MIN_TRAINING_DATA, DEFAULT_MIN_AR_ORDER, DEFAULT_MAX_AR_ORDER, DEFAULT_DIFFERENCE_ORDER, DEFAULT_MIN_MA_ORDER, DEFAULT_MAX_MA_ORDER, new ARIMAParameters(differenceOrder, mean, arCoefficients, maCoefficients, historicalData, residuals));
	}

	protected RegularARIMAAlgorithm(ARIMAAlgorithmBuilder builder) {
		super(builder);

		boolean forcedInitialization = builder.isForcedInitialization();
		int trainingSampleCount = builder.getTrainingSampleCount();
		int minAROrder = builder.getMinAROrder();
		int maxAROrder = builder.getMaxAROrder();
		int minMAOrder = builder.getMinMAOrder();
		int maxMAOrder = builder.getMaxMAOrder();
		int differenceOrder = builder.getDifferenceOrder();
		ARIMAParameters arimaParameters = builder.getARIMAParameters();

		// Validate the given parameters
		if (minAROrder < 0) {
			throw new IllegalArgumentException("pMin must be 0 or larger");
		}
		if (maxAROrder >= 0) {
			if (maxAROrder < minAROrder) {
				throw new IllegalArgumentException("pMax, if non-negative, must be larger than pMin(" + minAROrder + ")");
			}
		}

		if (minMAOrder < 0) {
			throw new IllegalArgumentException("qMin must be 0 or larger");
		}
		if (maxMAOrder >= 0) {
			if (maxMAOrder < minMAOrder) {
				throw new IllegalArgumentException("qMax, if non-negative, must be larger than qMin(" + minMAOrder + ")");
			}
		}

		// Determine the maximum # of times to difference the data
		int diffOrderToUse = (differenceOrder >= 0) ? differenceOrder : MAX_DIFF_ORDER;

		// Compute what we need to support the RegularARMA algorithm, or perhaps
		// use the one we've been given
		if (trainingSampleCount <= 0) {
			// No training size given. Missing or large orders are capped at 5, and the sample
			// count is derived from those caps plus the differencing samples. For example,
			// differenceOrder -1 uses 2, giving computeRequiredData(5, 5) + 2.
			if (maxAROrder < 0 || maxAROrder > 5) {
				maxAROrder = 5;
			}
			if (maxMAOrder < 0 || maxMAOrder > 5) {
				maxMAOrder = 5;
			}
			int armaTrainingSampleCount = RegularARMAAlgorithm.computeRequiredData(maxAROrder, maxMAOrder);
			trainingSampleCount = armaTrainingSampleCount + diffOrderToUse;

			if (maxAROrder < minAROrder) {
				throw new IllegalArgumentException("pMin(" + minAROrder + ") is larger than pMax(" + maxAROrder + ")");
			}
			if (maxMAOrder < minMAOrder) {
				throw new IllegalArgumentException("qMin(" + minMAOrder + ") is larger than qMax(" + maxMAOrder + ")");
			}
		} else {
			// Training size given. Only the samples left after differencing bound the AR and MA
			// orders. Negative maxima are replaced by that bound, and explicit maxima may not
			// exceed it.
			int armaTrainingSampleCount = trainingSampleCount - diffOrderToUse;

			int maxOrderFromData = RegularARMAAlgorithm.getMaxOrder(armaTrainingSampleCount);

			if (maxMAOrder >= 0) {
				if (maxMAOrder > maxOrderFromData) {
					throw new IllegalArgumentException("Minimum training data (" + trainingSampleCount + ") allows a qMax of no larger than " + maxOrderFromData + " which is larger than the value provided (" + maxMAOrder + ")");
				}
			} else {
				if (maxOrderFromData < 0) {
					throw new IllegalArgumentException("Minimum training data (" + trainingSampleCount + ") is to small.");
				}
				// Derive maxMAOrder from the available training data
				maxMAOrder = maxOrderFromData;
			}
			if (maxAROrder >= 0) {
				if (maxAROrder > maxOrderFromData) {
					throw new IllegalArgumentException("Minimum training data (" + trainingSampleCount + ") allows a pMax of no larger than " + maxOrderFromData + " which is larger than the value provided (" + maxAROrder + ")");
				}
			} else {
				if (maxOrderFromData < 0) {
					throw new IllegalArgumentException("Minimum training data (" + trainingSampleCount + ") is to small.");
				}
				// Derive maxAROrder from the available training data
				maxAROrder = maxOrderFromData;
			}
			if (maxAROrder < minAROrder || maxMAOrder < minMAOrder) {
				throw new IllegalArgumentException("Minimum training data (" + trainingSampleCount + ") is to small for given pMin( " + minAROrder + ") or qMin(" + minMAOrder + ").");
			}
		}
		// The ARMA model only ever sees differenced data, so its minimum excludes the samples
		// consumed by differencing.
		int minARMASamples = trainingSampleCount - diffOrderToUse;

		this.minTrainingData = trainingSampleCount;
		// A differencer exists up front only for a fixed positive order. For -1 (auto) it stays
		// null with diffOrder -1, and trainModel selects the order later.
		if (differenceOrder > 0) {
			differencer = new OnlineDifferencer(differenceOrder);
			diffOrder = differenceOrder;
		} else {
			differencer = null;
			diffOrder = (differenceOrder == 0) ? 0 : -1;
		}

		armaAlgorithm = new RegularARMAAlgorithm(0, false, forcedInitialization, // Defaults
				minARMASamples, minAROrder, maxAROrder, minMAOrder, maxMAOrder);

		// Runs last because setCoefficients hands off to the ARMA model created just above.
		if (arimaParameters != null) {
			setCoefficients(arimaParameters.getDiffOrder(), arimaParameters.getMean(), arimaParameters.getArCoefficients(), arimaParameters.getHistoricalData(), arimaParameters.getMaCoefficients(), arimaParameters.getResiduals());
		}
	}

	/**
	 * Example: AR 2, d 1 gives max(2, 3) = 3. AR 0, d 1 gives 2. AR 2, d 0 gives 2. Both zero
	 * gives 0.
	 */
	public static int getRequiredHistoricalDataCount(int arOrder, int diffOrder) {
		final int required;
		if (0 == arOrder && 0 == diffOrder) {
			required = 0;
		} else {
			required = Math.max(diffOrder + 1, arOrder + diffOrder);
		}
		return required;
	}

	/**
	 * This method is used to set or reset the model coefficients. The model
	 * will be reset as a side-effect of this call.
	 *
	 * @param diffOrder
	 *            The number of times the data needs to be differenced in order
	 *            for it to be stationary
	 * @param mean
	 *            The mean (aka center, or level) of the time series
	 * @param arCoefficients
	 *            The coefficients for AR values within the model.
	 * @param historicalData
	 *            The most recent historical values, ordered oldest->newest.
	 *            At least {@code getRequiredHistoricalDataCount(arOrder,
	 *            diffOrder)} values must be provided.
	 * @param maCoefficients
	 *            The coefficients for MA terms within the model.
	 * @param residuals
	 *            The historical residuals (individual prediction errors).
	 *            Values are assumed to be ordered oldest->newest.
	 */
	@Override
	public void setCoefficients(int diffOrder, double mean, double[] arCoefficients, double[] historicalData, double[] maCoefficients, double[] residuals) {
		// Reset everything
		this.diffOrder = diffOrder;
		// diffOrder is assigned before the reset so resetModel sees the new order.
		resetModel();

		// Initialize the differencer based on the diff order
		if (diffOrder > 0) {
			// A fresh differencer is fed every historical value. Afterwards it holds the latest
			// state needed to undifference future forecasts.
			differencer = new OnlineDifferencer(diffOrder);
			// Ensure we differenced the data appropriately
			if (null != historicalData) {
				int arOrder = (null == arCoefficients) ? 0 : arCoefficients.length;

				// Start by determining how much data we need
				// Note: This function also handles the cases where arOrder is 0
				int requiredData = getRequiredHistoricalDataCount(arOrder, diffOrder);
				if (historicalData.length < requiredData) {
					throw new IllegalArgumentException("d=" + diffOrder + ", AR=" + arOrder + " ARIMA model requires " + requiredData + " historical data, but only received " + historicalData.length);
				}

				// Difference the historical values that we care about
				double[] diffedData = (arOrder > 0) ? new double[arOrder] : null;
				// Only the last arOrder differenced values become ARMA history, oldest first. The
				// length check guarantees startingIndex >= diffOrder, so none of the kept values
				// come from the differencer's priming steps. Example: 5 values, AR 2, d 1 keeps
				// outputs 3 and 4.
				int startingIndex = historicalData.length - arOrder;
				int newIndex = 0;
				for (int i = 0; i < historicalData.length; ++i) {
					double val = differencer.difference(historicalData[i]);
					if (null != diffedData) {
						if (i >= startingIndex) {
							if (newIndex < arOrder) {
								diffedData[newIndex++] = val;
							}
						}
					}
				}

				// Prepare our model
				historicalData = diffedData;
			}
		} else {
			// Order 0 or below means the historical data is passed on undifferenced.
			differencer = null;
		}

		// Phew, hand off to our RegularARMAAlgorithm
		armaAlgorithm.setCoefficients(mean, arCoefficients, historicalData, maCoefficients, residuals);
	}

	// ------------------------------
	// Utility methods
	// ------------------------------

	private RegularARIMAAlgorithm getModelOfOrder(int errorHorizon) {
		if (null == modelsByOrder) {
			synchronized (this) {
				if (null == modelsByOrder) {
					modelsByOrder = new Hashtable<Integer, RegularARIMAAlgorithm>();
				}
			}
		}
		RegularARIMAAlgorithm model = modelsByOrder.get(errorHorizon);
		if (null == model) {
			// Horizon h is a clone of the horizon h-1 model fed its own one-step forecast.
			// forecastAhead(h) is therefore the one-step forecast of the h-1 model. Recursion
			// depth equals the horizon.
			if (0 == errorHorizon) {
				// The current model serves the zero horizon
				model = this;
			} else {
				// Build on the model for the previous error horizon
				RegularARIMAAlgorithm closestModel = getModelOfOrder(errorHorizon - 1);
				// Update the one we saw to generate the current one
				model = closestModel.clone();
				// The clone receives a forecast rather than an observed value, so its metrics are
				// disabled before that update.
				model.disableForecastMetrics();
				double val = model.forecastAhead(1);
				// A NaN forecast is not fed in, and the clone keeps the previous state.
				if (!Double.isNaN(val)) {
					model.updateModel(val);
				}
			}
			modelsByOrder.put(errorHorizon, model);
		}

		return model;
	}

	// ------------------------------
	// Basic read operations
	// ------------------------------

	/**
	 * Computes a forecast using the specified error horizon length.
	 * 
	 * @param errorHorizon
	 *            Determines the number of intervals ahead to use for predicting
	 *            a value.
	 * @return Returns a forecast for a time point this number of intervals in
	 *         the future, based on historical data sent with {@code updateModel}
	 *         calls, as well as any preloaded model data.<br/>
	 *         If the model has not been initialized returns {@code Double.NaN}.
	 */
	@Override
	public double forecastAhead(int errorHorizon) {
		// Horizons of zero or below, and uninitialized models, yield NaN.
		if (errorHorizon <= 0 || !isInitialized()) {
			return Double.NaN;
		}

		double forecast;
		// The ARMA model forecasts the differenced series, so the result is undifferenced unless
		// no differencer is present.
		if (1 == errorHorizon) {
			forecast = armaAlgorithm.forecastAhead(1);
			if (null != differencer) {
				forecast = differencer.undifference(forecast);
			}
		} else {
			// If building an intermediate model fails, the result is NaN rather than an exception.
			try {
				RegularARIMAAlgorithm closestModel = getModelOfOrder(errorHorizon - 1);
				forecast = closestModel.forecastAhead(1);
			} catch (PMException e) {
				e.printStackTrace();
				return Double.NaN;
			}
		}

		return forecast;
	}

	/**
	 * Updates the model with a new input value. All forecasts after this call
	 * will be based on this value as the most recent historical data.
	 * 
	 * @param val
	 *            The input value to update the model with
	 */
	@Override
	public void updateInitializedModel(double val) {
		// Difference our value
		boolean differencerInitialized = true;
		// The state is read before difference() is called. Outputs produced while the differencer
		// is still priming, including the value that completes priming, are withheld from the ARMA
		// model.
		if (null != differencer) {
			differencerInitialized = differencer.isInitialized();
			val = differencer.difference(val);
		}
		if (differencerInitialized) {
			// Pass the value to our generated AR data history
			armaAlgorithm.updateModel(val);
		}

		// Cached horizon models were derived from the previous state.
		if (null != modelsByOrder) {
			// Clear all previously generated models since they're out of date
			modelsByOrder.clear();
		}
	}

	@Override
	public boolean isInitialized() {
		if (null != armaAlgorithm && armaAlgorithm.isInitialized()) {
			if (null == differencer || differencer.isInitialized()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears the current history and resets the model to uninitialized. This
	 * removes all stored prior model updates, resetting record keeping such as
	 * quality metric tracking, but does not reset model parameters, such as
	 * p,d,q, describing the model itself.
	 */
	@Override
	public void resetModel() {
		super.resetModel();
		// Before the ARMA model exists, only the base class state is reset.
		if (null == armaAlgorithm) {
			return;
		}

		// A negative (auto) order drops the differencer, so the next training run selects the
		// order again.
		if (diffOrder < 0) {
			differencer = null;
		} else if (null != differencer) {
			differencer.reset();
		}
		armaAlgorithm.resetModel();

		if (null != modelsByOrder) {
			modelsByOrder.clear();
		}
	}

	// ------------------------------
	// Accessors
	// ------------------------------

	@Override
	public int getAROrder() {
		return armaAlgorithm.getAROrder();
	}

	@Override
	public int getDifferenceOrder() {
		// Returns -1 until initialized, even when a fixed order was configured.
		if (!isInitialized()) {
			return -1;
		} else if (null == differencer) {
			return 0;
		} else {
			return differencer.getOrder();
		}
	}

	@Override
	public int getMAOrder() {
		return armaAlgorithm.getMAOrder();
	}

	// ------------------------------
	// Cloneable
	// ------------------------------

	/**
	 * Clones this model, returning a copy that can be used independent of this
	 * model
	 */
	@Override
	public RegularARIMAAlgorithm clone() {
		// The ARMA model and differencer are deep-copied so that getModelOfOrder can advance a
		// clone without touching this model. The cache is not shared.
		RegularARIMAAlgorithm cloned = (RegularARIMAAlgorithm) super.clone();
		cloned.armaAlgorithm = armaAlgorithm.clone();
		if (null != differencer) {
			cloned.differencer = differencer.clone();
		}
		cloned.modelsByOrder = null;
		return cloned;
	}

	// ------------------------------
	// ITrainableRegularAlgorithm / training methods
	// ------------------------------

	/**
	 * Train the model. The data is differenced as needed and then handed to
	 * the underlying ARMA algorithm, which selects the AR and MA orders and
	 * trains their coefficients.
	 * 
	 * @param trainingData
	 *            The training data used to generate an ARIMA model
	 * @return a negative-value upon training error, positive value upon
	 *         success. Bounds of return values are defined in each specific
	 *         implementation.
	 */
	@Override
	public int trainModel(double... trainingData) {
		final double[] differencedTrainingData;
		// Order precedence: the fixed diffOrder, then an existing differencer's order, then
		// selection from the data up to MAX_DIFF_ORDER.
		final int diffOrderToUse = (this.diffOrder >= 0) ? this.diffOrder : ((null != this.differencer) ? this.differencer.getOrder() : findDifferenceOrder(trainingData, MAX_DIFF_ORDER));

		// If no differencing is needed, use the data as is
		if (diffOrderToUse <= 0) {
			this.differencer = null;
			differencedTrainingData = trainingData;
		} else {
			if (null == this.differencer) {
				this.differencer = new OnlineDifferencer(diffOrderToUse);
			}
			// The first d differencer outputs are discarded. Example: 10 values with d 1 leave 9.
			// Fewer values than d makes this length negative, and the allocation throws.
			final int diffTrainingLength = trainingData.length - diffOrderToUse;
			differencedTrainingData = new double[diffTrainingLength];
			for (int i = 0; i < trainingData.length; ++i) {
				double val = this.differencer.difference(trainingData[i]);
				int newIndex = i - diffOrderToUse;
				if (newIndex >= 0) {
					differencedTrainingData[newIndex] = val;
				}
			}
		}

		final int numSamplesTrained = armaAlgorithm.trainModel(differencedTrainingData);
		final int appliedDiffOrder = diffOrderToUse <= 0 ? 0 : diffOrderToUse;

		// Sample counts include the d values consumed by differencing. Example: ARMA trains 20
		// with d 1, returning 21, or -20 returning -21. A zero result is reported as the negated
		// full input length.
		if (numSamplesTrained > 0) {
			return numSamplesTrained + appliedDiffOrder;
		} else if (numSamplesTrained < 0) {
			return numSamplesTrained - appliedDiffOrder;
		} else {
			return -trainingData.length;
		}
	}

	@Override
	public int getMinimumTrainingBufferSize() {
		// Includes the samples consumed by differencing.
		return minTrainingData;
	}

	/**
	 * Perform difference order selection based on historical data, using the
	 * partial autocorrelation function (PACF).
	 * 
	 * @param historicalData
	 *            The data to examine
	 * @param maxOrderToTest
	 *            Bounds the number of differencing steps that are tested
	 * @return the number of times the data should be differenced
	 */
	public static int findDifferenceOrder(double[] historicalData, int maxOrderToTest) {
		int difference = 0;
		// At most maxOrderToTest differences are counted.
		for (int i = 0; i < maxOrderToTest; ++i) {
			double[] pacs = MathUtil.partialAutoCorrelation(historicalData, 1, true);
			if (null != pacs) {
				if (pacs.length >= 2) {
					// A PACF value at index 1 of .96 or more counts as one more needed difference.
					// The data is differenced and tested again.
					if (pacs[1] >= .96) {
						++difference;
						historicalData = MathUtil.difference(historicalData);
					} else {
						break;
					}
				} else {
					throw new RuntimeException("Unexpected results from PACF computation");
				}
			} else {
				// A null PACF stops the search and keeps the count reached so far.
				break;
			}
		}
		return difference;
	}

	// ------------------------------
	// Inspection accessors
	// ------------------------------

	@Override
	public double[] getARCoefficients() {
		return armaAlgorithm.getARCoefficients();
	}

	@Override
	public double[] getMACoefficients() {
		return armaAlgorithm.getMACoefficients();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("RegularARIMAAlgorithm [armaAlgorithm=");
		builder.append(armaAlgorithm);
		builder.append(", differencer=");
		builder.append(differencer);
		builder.append(", minTrainingData=");
		builder.append(minTrainingData);
		builder.append(", diffOrder=");
		builder.append(diffOrder);
		builder.append("]");
		return builder.toString();
	}

	// ------------------------------
	// hashCode and equals
	// ------------------------------

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same fields as equals. The transient model cache is excluded from both.
		result = prime * result + ((armaAlgorithm == null) ? 0 : armaAlgorithm.hashCode());
		result = prime * result + diffOrder;
		result = prime * result + ((differencer == null) ? 0 : differencer.hashCode());
		result = prime * result + minTrainingData;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		RegularARIMAAlgorithm other = (RegularARIMAAlgorithm) obj;
		if (armaAlgorithm == null) {
			if (other.armaAlgorithm != null) {
				return false;
			}
		} else if (!armaAlgorithm.equals(other.armaAlgorithm)) {
			return false;
		}
		if (diffOrder != other.diffOrder) {
			return false;
		}
		if (differencer == null) {
			if (other.differencer != null) {
				return false;
			}
		} else if (!differencer.equals(other.differencer)) {
			return false;
		}
		if (minTrainingData != other.minTrainingData) {
			return false;
		}
		return true;
	}

}
