package com.ibm.research.time_series.forecasting.algorithms.arima;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.AbstractRegularInitializingAlgorithm;
import com.ibm.research.time_series.forecasting.util.CircularBuffer;
import com.ibm.research.time_series.forecasting.util.MathUtil;
import com.ibm.research.time_series.forecasting.util.PMLogger;

import java.util.Arrays;

import unnamed.ExtendedModelParameters;
import unnamed.ModelParameters;

public class RegularARMAAlgorithm extends AbstractRegularInitializingAlgorithm implements IRegularARMAAlgorithm {
    /**
     * MAX_PURE_ORDER also caps pMax and qMax in the constructor, while the MAX_MIXED limits cap
     * the grid search.
     */
    public static final int MAX_PURE_ORDER = 5; // maximum order allowed for
                                                    // AR-only and MA-only models
    public static final int MIN_PURE_ORDER = 0; // minimum order allowed for
                                                    // AR-only and MA-only models
    public static final int MAX_MIXED_MA_ORDER = 2; // maximum order allowed for
                                                        // MA in mixed ARMA
                                                        // models
    public static final int MAX_MIXED_AR_ORDER = 2; // maximum order allowed for
                                                        // AR in mixed ARMA
                                                        // models

    protected static final int MIN_TRAINING_DATA = 50;

    /**
     * trainModel stops asking for a larger buffer once it has this many values. For example, 256
     * values request 512, and 512 values that still fail throw.
     */
    public static final int MAX_TRAINING_DATA = 512;

    private static final long serialVersionUID = 7812645629894565917L;

    /**
     * minimum required lags based on pMax and qMax. Will be 4 * max(p, q)
     *
     * @param p
     *            the auto regressive order
     * @param q
     *            the moving average order
     * @return the number of lags required
     */
    protected static int computeRequiredLags(int p, int q) {
	int maxOrder = Math.max(p, q);
	// Shifting left by 2 multiplies by 4. For example, p=2 and q=5 give 20 lags.
	return maxOrder << 2;
    }

    /**
     * @param dataLength
     *            how much data is available
     * @return the maximum order (p and q are limited to be the same) that could
     *         work with the given amount of data, or -1 if none
     */
    protected static int getMaxOrder(int dataLength) {
	int required = 0;
	// Tries the highest order first. For example, 70 values give order 4, which needs 64. Fewer
	// than 50 values give -1, since even order 0 needs 50.
	for (int order = MAX_PURE_ORDER; order >= 0; order--) {
	    required = computeRequiredData(order, order);
	    if (required <= dataLength)
		return order;
	}
	return -1;
    }

    /**
     * The required data is 16 * max(p, q) or MIN_TRAINING_DATA, whichever is
     * greater.
     *
     * @param p
     *            the auto regressive order
     * @param q
     *            the moving average order
     * @return the number of data values required
     */
    protected static int computeRequiredData(int p, int q) {
	// 16 * max(p, q), with a floor of 50. For example, order 3 needs 50 values rather than 48, and
	// order 5 needs 80.
	return Math.max(MIN_TRAINING_DATA, (computeRequiredLags(p, q) << 2));
    }

    /**
     * The historical values of the parameter. AR coefficients are the weights
     * of the dataHistory.
     */
    protected WeightedHistory dataHistory = null;

    /**
     * The historical values of (actual - predicted). MA coefficients are the
     * weights of the errorHistory.
     */
    protected WeightedHistory errorHistory = null;

    /**
     * The mean level of the input data
     */
    protected double dataMean = Double.NaN;

    protected int minTrainingData;

    protected int pMin; // min auto regressive order inclusive
    protected int pMax; // max auto regressive order inclusive
    protected int qMin; // min moving average order inclusive
    protected int qMax; // max moving average order inclusive

    protected boolean forceModel = false;

    /**
     *
     * @param pMin
     *            min auto regressive order inclusive
     * @param pMax
     *            max auto regressive order inclusive
     * @param qMin
     *            min moving average order inclusive
     * @param qMax
     *            max moving average order inclusive
     */
    public RegularARMAAlgorithm(int pMin, int pMax, int qMin, int qMax) {
	this(-1, pMin, pMax, qMin, qMax);
    }

    /**
     * create an ARMA Algorithm that uses pOrder autoregressive order and uses
     * qOrder moving average order
     *
     * @param pOrder
     *            autoregressive order
     * @param qOrder
     *            moving average order
     */
    public RegularARMAAlgorithm(int pOrder, int qOrder) {
	this(-1, pOrder, pOrder, qOrder, qOrder);
    }

    /**
     * pOrder and qOrder are the same as pMin, pMax, qMin and qMax
     *
     * @param minTrainingData
     * @param pOrder
     * @param qOrder
     */
    public RegularARMAAlgorithm(int minTrainingData, int pOrder, int qOrder) {
	this(minTrainingData, pOrder, pOrder, qOrder, qOrder);
    }

    /**
     * By specifying minTrainingData, initialization of the algorithm can be
     * delayed till enough data is provided.
     *
     * @param minTrainingData
     *            minimum training data samples required for a model to be
     *            built; 0 or less uses the required amount for pMax and qMax
     *
     * @param pMin
     *            min auto regressive order inclusive
     * @param pMax
     *            max auto regressive order inclusive
     * @param qMin
     *            min moving average order inclusive
     * @param qMax
     *            max moving average order inclusive
     */
    public RegularARMAAlgorithm(int minTrainingData, int pMin, int pMax, int qMin, int qMax) {
	// alpha and isAdditive are fixed at 1 and true. Neither is read by the constructor it calls.
	this(1, true, false, minTrainingData, pMin, pMax, qMin, qMax);
    }

    /**
     * Create an ARMA algorithm
     *
     * @param alpha
     *            unused
     * @param isAdditive
     *            unused
     * @param forceModel
     *            if true, models are accepted even when they are not causal or
     *            not invertible
     * @param minTrainingData
     *            minimum training data samples required for a model to be
     *            built; 0 or less uses the required amount for pMax and qMax
     * @param pMin
     *            min auto regressive order inclusive
     * @param pMax
     *            max auto regressive order inclusive
     * @param qMin
     *            min moving average order inclusive
     * @param qMax
     *            max moving average order inclusive
     */
    public RegularARMAAlgorithm(int alpha, boolean isAdditive, boolean forceModel, int minTrainingData, int pMin,
	    int pMax, int qMin, int qMax) {
	super(-1, false, 0);
	// Clamping happens before validation. A pMin or qMin above 5 therefore fails the
	// max-not-less-than-min check.
	if (pMax > MAX_PURE_ORDER) {
	    pMax = MAX_PURE_ORDER;
	    PMLogger.logger.warning("pMax is reset to max allowed value of " + MAX_PURE_ORDER);
	}
	if (qMax > MAX_PURE_ORDER) {
	    qMax = MAX_PURE_ORDER;
	    PMLogger.logger.warning("qMax is reset to max allowed value of " + MAX_PURE_ORDER);
	}
	if (qMin < 0 || pMin < 0) {
	    throw new IllegalArgumentException("pMin and qMin must be at least 0");
	}
	if (qMax < qMin) {
	    throw new IllegalArgumentException("qMax must not be less than qMin");
	}
	if (pMax < pMin) {
	    throw new IllegalArgumentException("pMax must not be less than pMin");
	}
	this.pMin = pMin;
	this.pMax = pMax;
	this.qMin = qMin;
	this.qMax = qMax;
	this.forceModel = forceModel;
	dataHistory = null;
	errorHistory = null;

	// Uses the clamped orders. For example, pMax = qMax = 5 gives 4*5 = 20 lags and 4*20 = 80
	// values.
	int requiredData = computeRequiredData(pMax, qMax);
	if (minTrainingData <= 0) {
	    minTrainingData = requiredData;
	} else {
	    if (minTrainingData < requiredData) {
		throw new IllegalArgumentException("Minimum training data " + minTrainingData
			+ " is smaller than what is required (" + requiredData + ") for pMax=" + pMax + ", qMax=" + qMax);
	    }
	}
	this.minTrainingData = minTrainingData;
    }

    /**
     * Create an ARMA model with the specified parameters and previous values
     *
     * @param alpha
     *            unused
     * @param isAdditive
     *            unused
     * @param dataMean
     *            dataMean
     * @param arParams
     *            the Auto Regressive parameters
     * @param arHistory
     *            the historical values for the AR parameter
     * @param maParams
     *            the Moving Average parameters
     * @param maError
     *            the historical errors (actual - forecast) for the MA parameter
     */
    public RegularARMAAlgorithm(int alpha, boolean isAdditive, double dataMean, double[] arParams, double[] arHistory,
	    double[] maParams, double[] maError) {
	super(-1, false, 0);
	// pMin, pMax, qMin, qMax and minTrainingData keep their Java defaults of 0, and forceModel
	// stays false.
	setCoefficients(dataMean, arParams, arHistory, maParams, maError);
    }

    /**
     *
     * create an ARMA algorithm which will determine the auto regressive order and moving average order at runtime
     * @param minTrainingData
     */
    public RegularARMAAlgorithm(int minTrainingData) {
	this(0, MAX_PURE_ORDER, 0, MAX_PURE_ORDER);
	// this(...) already set 80 for the default orders. The caller's value replaces it only if it
	// is at least 80.
	int req = computeRequiredData(MAX_PURE_ORDER, MAX_PURE_ORDER);
	if (minTrainingData < req) {
	    throw new IllegalArgumentException("Minimum training data must be at least " + req);
	}
	this.minTrainingData = minTrainingData;
    }

    /**
     * create an ARMA algorithm which will determine the auto regressive order and moving average order at runtime
     */
    public RegularARMAAlgorithm() {
	this(0, MAX_PURE_ORDER, 0, MAX_PURE_ORDER);
    }

    /**
     * Set the coefficients (AR paremeters, MA parameters) and the historical
     * information that may be required to forecast the next data point.
     *
     * @param dataMean
     *            dataMean
     * @param ar
     *            the AR coefficients
     * @param arHistory
     *            the AR historical values that are required for the state
     * @param ma
     *            the MA parameters
     * @param maError
     *            the MA error (actual - forecast) history values required for
     *            the state.
     */
    public void setCoefficients(double dataMean, double[] ar, double[] arHistory, double[] ma, double[] maError) {
	// History may be longer than the coefficients but not shorter. The check is skipped when
	// either array is null.
	if (ar != null && arHistory != null && ar.length > arHistory.length) {
	    throw new RuntimeException(
		    "The number of AR coefficients must be less than or equal to the number of historical data.");
	}
	if (ma != null && maError != null && ma.length > maError.length) {
	    throw new RuntimeException(
		    "The number of MA coefficients must be less than or equal to the number of residuals.");
	}
	this.dataMean = dataMean;
	if (dataHistory == null)
	    dataHistory = new WeightedHistory();
	// With no AR coefficients, dataHistory is created but gets no weights and no history. The same
	// holds for MA below.
	if (ar != null && ar.length > 0) {
	    // Only a single AR coefficient is range-checked. Longer arrays are accepted as given.
	    if (ar.length == 1 && (ar[0] < -1 || ar[0] > 1)) {
		throw new RuntimeException("AR coefficient 0 is out of range with value " + ar[0]);
	    }
	    dataHistory.setWeights(ar);
	    if (arHistory != null) {
		for (int i = 0; i < arHistory.length; i++) {
		    dataHistory.append(arHistory[i]);
		}
	    }
	}
	if (errorHistory == null)
	    errorHistory = new WeightedHistory();
	if (ma != null && ma.length > 0) {
	    errorHistory.setWeights(ma);
	    if (maError != null) {
		for (int i = 0; i < maError.length; i++) {
		    errorHistory.append(maError[i]);
		}
	    }
	}
    }

    /**
     * Get the forecast aheadCount steps ahead from the ARMA model.
     *
     */
    public double forecastAhead(int aheadCount) {
	if (!isInitialized()) {
	    return Double.NaN;
	}
	if (!dataHistory.isInitialized() || !errorHistory.isInitialized()) {
	    // not initialized, return global mean for now
	    return dataMean;
	}
	// An aheadCount of 0 passes this check and runs no simulated steps, so it returns the same
	// value as 1.
	if (aheadCount < 0)
	    return Double.NaN;

	if (aheadCount == 1) {
	    // dataHistory holds raw values from trainModel, not mean-adjusted ones, and is summed with
	    // dataMean passed in. Residuals are centred on 0.
	    double predicted = dataMean + dataHistory.getWeightedSum(dataMean) + errorHistory.getWeightedSum(0.0);
	    return predicted;
	}
	// multi-step forecasting: simulate on a copy of this model, feeding
	// each one step forecast back into it
	RegularARMAAlgorithm simulationModel = this.clone();
	simulationModel.disableForecastMetrics(); // don't need to compute
	                                          // extensive stats for the
	                                          // simulation model
	for (int i = 0; i < aheadCount - 1; i++) {
	    double forecast = simulationModel.forecastAhead(1);
	    try {
		simulationModel.updateModel(forecast);
	    } catch (PMException e) {
		// the simulation could not be continued, return NaN to the caller
		return Double.NaN;
	    }
	}
	double finalValue = simulationModel.forecastAhead(1);
	return finalValue;
    }

    @Override
    public void updateInitializedModel(double newValue) {
	int numAR = getAROrder();
	int numMA = getMAOrder();

	// Values that fail isValid are dropped entirely, so neither history advances for them.
	if (isValid(newValue)) {
	    // update residual history first using forecast
	    if (numMA > 0) {
		// compute residual which is the new value - forecasted
		double residual;
		double oneHopForecast = forecastAhead(1);
		if (!isValid(oneHopForecast)) {
		    throw new PMException("One step ahead forecast is invalid when computing residual");
		}
		residual = newValue - oneHopForecast;
		errorHistory.append(residual);
	    }
	    if (numAR > 0) {
		dataHistory.append(newValue);
	    }
	}
    }

    @Override
    public boolean isInitialized() {
	// Both histories are set together by setCoefficients and cleared together by resetModel.
	return (dataHistory != null && errorHistory != null);
    }

    @Override
    public void resetModel() {
	super.resetModel();
	dataMean = Double.NaN;
	if (dataHistory != null) {
	    dataHistory.reset();
	    // Nulling the histories makes isInitialized false, so forecasts return NaN until the model
	    // is retrained.
	    dataHistory = null;
	}
	if (errorHistory != null) {
	    errorHistory.reset();
	    errorHistory = null;
	}
    }

    @Override
    public RegularARMAAlgorithm clone() {
	RegularARMAAlgorithm newOne = (RegularARMAAlgorithm) super.clone();
	if (dataHistory != null) {
	    newOne.dataHistory = dataHistory.clone();
	}
	if (errorHistory != null) {
	    newOne.errorHistory = errorHistory.clone();
	}
	return newOne;
    }

    /**
     * @return the number of auto regressive tracks or -1 if no model has been initialized
     */
    public int getAROrder() {
	if (dataHistory != null) {
	    // Returns historyLength, not the number of weights, and -1 before any coefficients are
	    // set.
	    return dataHistory.historyLength;
	}
	return -1;
    }

    /**
     * @return the number of moving average tracks or -1 if no model has been initialized
     */
    public int getMAOrder() {
	if (errorHistory != null) {
	    return errorHistory.historyLength;
	}
	return -1;
    }

    @Override
    public int trainModel(double... buffer) {
	int countValid = MathUtil.countValid(buffer);
	ModelParameters ret = null;
	double mean = 0.0;
	if (countValid > 0) {
	    boolean hasInvalids = countValid != buffer.length;
	    mean = MathUtil.average(buffer, hasInvalids);

	    // box-jenkins model-identifcation is easiest if data is 0 mean
	    double[] zeroMeanBuffer = Arrays.copyOf(buffer, buffer.length);
	    // The copy leaves buffer holding raw values, which become the AR history at the final
	    // setCoefficients call.
	    MathUtil.adjustAverage(zeroMeanBuffer, 0.0);
	    // Lags 4 * max(pMax, qMax), for example 20 with the default orders.
	    double[] autoCovariance = MathUtil.autoCovariance(zeroMeanBuffer, computeRequiredLags(this.pMax, this.qMax),
		    hasInvalids);

	    if (autoCovariance == null) {
		throw new PMException("Could not compute auto covariance.  Invalid data?");
	    }

	    // per Box-Jenkins method, look for cutoff in Auto-correlation vs
	    // Partial Auto-correlation
	    double[] partialAutoCorrelation = MathUtil.partialAutoCorrelation(autoCovariance);
	    int minMaxAROnlyLag = -1;
	    int minMaxMAOnlyLag = -1;
	    if (partialAutoCorrelation != null && partialAutoCorrelation.length > 1) {
		minMaxAROnlyLag = getAROnlyOrder(zeroMeanBuffer, partialAutoCorrelation, countValid);
		if (minMaxAROnlyLag < 0) {
		    // not an AR model, see if there is an MA-Only model
		    minMaxMAOnlyLag = getMAOnlyOrder(zeroMeanBuffer, autoCovariance, countValid);
		}
		// if neither a pure AR nor a pure MA order was found, search
		// the mixed models

		if (minMaxAROnlyLag > 0 || minMaxMAOnlyLag > 0) {
		    // AR order
		    int arPlus = minMaxAROnlyLag;
		    if (arPlus < 0)
			arPlus = 0;
		    // MA order
		    int maPlus = minMaxMAOnlyLag;
		    if (maPlus < 0)
			maPlus = 0;
		    ret = getCoefficients(zeroMeanBuffer, autoCovariance, arPlus, maPlus, hasInvalids);
		} else {
		    ret = gridSearchModelOrders(zeroMeanBuffer, autoCovariance, hasInvalids);
		}

	    } else {
		// With no partial autocorrelation, or none past lag 0 (pMax = qMax = 0), a white-noise
		// model (p = q = 0) is stored. It has null coefficients, so both histories are created
		// without weights.
		ret = getCoefficients(zeroMeanBuffer, autoCovariance, 0, 0, hasInvalids);
	    }
	}
	// ret is null when there were no valid values or no fit succeeded. Below MAX_TRAINING_DATA,
	// the method asks for a buffer twice as long, for example 200 for 100 values. At 512 or more
	// it gives up.
	if (ret == null) {
	    if (buffer.length < RegularARMAAlgorithm.MAX_TRAINING_DATA) {
		return buffer.length << 1; // double of what we passed in
	    } else {
		throw new PMException("Model could not be initialized using a maximum of " + buffer.length + " data values");
	    }
	}

	double[] ar = ret.coefficients;
	double[] maParams = ret.seasonalCoefficients;
	// the residuals are kept as the exogenous coefficients and are used as
	// the MA error history
	double[] queue = maParams == null ? null : ret.exogenousCoefficients;

	setCoefficients(mean, ar, ar == null ? null : buffer, maParams, queue);
	// The negative length tells the caller that training finished with this buffer.
	return -buffer.length; // negative: training is complete
    }

    /**
     * Try to fit the mixed ARMA models and keep the one with the lowest noise variance
     *
     * @param data the data being analyzed
     * @param autoCovariance the auto covariance
     * @param hasInvalids
     *            true if input buffer has invalid values and so can't be
     *            quickly summed
     * @return the best model found, or null
     */
    protected ModelParameters gridSearchModelOrders(double data[], double[] autoCovariance, boolean hasInvalids) {
	ExtendedModelParameters ret = null;
	double minErr = Double.MAX_VALUE;
	// The mixed search orders must not exceed the covariance lags available.
	if (MAX_MIXED_AR_ORDER > autoCovariance.length || MAX_MIXED_MA_ORDER > autoCovariance.length) {
	    throw new IllegalArgumentException("auto covariance array must be larger then requested orders");
	}
	// limit the search order to something reasonable
	int MAX_AR_MODEL_TO_TRY = MAX_MIXED_AR_ORDER;
	int MAX_MA_MODEL_TO_TRY = MAX_MIXED_MA_ORDER;

	// Mixed fits only. Both orders start at 1 and are capped at 2, so at most 4 models are tried.
	// The method returns null if none passes the causal and invertible checks.
	for (int num = Math.max(1, pMin); num <= Math.min(MAX_AR_MODEL_TO_TRY, pMax); num++) {
	    for (int denom = Math.max(1, qMin); denom <= Math.min(MAX_MA_MODEL_TO_TRY, qMax); denom++) {
		ExtendedModelParameters m = getCoefficients(data, autoCovariance, num, denom, hasInvalids);
		if (m == null)
		    continue;
		// must not allow non-causal or non-invertible models unless
		// force is true
		if (!forceModel && !(isARCausal(m.coefficients) && isMAInvertible(m.seasonalCoefficients))) {
		    continue;
		}
		double thisMin = m.noiseVariance;
		if (thisMin < minErr) {
		    minErr = thisMin;
		    ret = m;
		    // true because the leading residuals are NaN. minErr is a variance, so it is compared
		    // through its square root.
		    double meanErr = MathUtil.average(m.exogenousCoefficients, true);
		    if (meanErr > Math.sqrt(minErr) * 0.75) {
			PMLogger.logger.warning("Mean of residuals (", meanErr, ") is > 75% of stddev (", thisMin,
			        ") on data of length ", data.length, ". Should be 0!");
		    }
		}
	    }
	}
	return ret;
    }

    /**
     * Get the AR-coefficients, MA-coefficients and residuals for the 0-mean
     * time series for the given values of p and q (p = auto-regressive order,
     * q = moving average order).
     *
     * @param zeroMeanBuffer
     *            time series data adjusted for mean
     * @param autoCovariance
     *            the auto covariance of the data
     * @param p
     *            the auto regressive order
     * @param q
     *            the moving average order
     * @param hasInvalids
     *            true if input buffer has invalid values and so can't be
     *            quickly summed
     * @return the model, or null if none could be computed
     */
    protected ExtendedModelParameters getCoefficients(double zeroMeanBuffer[], double[] autoCovariance, int p, int q,
	    boolean hasInvalids) {

	ExtendedModelParameters ret = null;
	if (p == 0 && q == 0) {
	    // finds the variance of the buffer when mean was 0
	    double noiseVar = 0.0;
	    for (int i = 0; i < zeroMeanBuffer.length; i++) {
		noiseVar += zeroMeanBuffer[i] * zeroMeanBuffer[i];
	    }
	    // Mean of squares of the zero-mean data, which is its variance when p = q = 0.
	    noiseVar = noiseVar / zeroMeanBuffer.length;

	    return new ExtendedModelParameters(null, null, null, noiseVar);
	}
	if (p < 0 && q < 0) {
	    throw new IllegalArgumentException("One of arOrder and maOrder must be non-zero and positive");
	}

	if (q <= 0) {
	    // AR-Only
	    double[] params = getAROnlyCoefficients(autoCovariance, p);
	    if (params == null)
		return null;
	    double[] filteredResults = applyArmaFilter(zeroMeanBuffer, 0.0, params, null);
	    // The first p residuals lack a full history, so they are marked NaN rather than left as
	    // the filter's 0.
	    for (int i = 0; i < p; i++) {
		filteredResults[i] = Double.NaN;
	    }
	    // Pure models carry NaN noise variance. Only the mixed grid search compares variances.
	    ret = new ExtendedModelParameters(params, null, filteredResults, Double.NaN);
	} else if (p <= 0) {
	    // MA-Only
	    double[] params = getMAOnlyCoefficients(autoCovariance, q);
	    if (params == null)
		return null;
	    double[] queue = applyArmaFilter(zeroMeanBuffer, 0.0, null, params);
	    for (int i = 0; i < q; i++) {
		queue[i] = Double.NaN;
	    }
	    ret = new ExtendedModelParameters(null, params, queue, Double.NaN);
	} else {
	    ret = getMixedModelCoefficients(zeroMeanBuffer, p, q, hasInvalids);
	}

	return ret;
    }

    /**
     * Compute the AR coefficients using the Yule-Walker equations
     *
     * @param autoCovariance
     *            auto covariance (gamma) in array index 0 and lag is
     *            autoCovariance.length - 1
     * @param numLags
     *            max lags (denoted m)
     * @return the AR coefficients, or null if they can't be used
     */
    protected double[] getAROnlyCoefficients(double[] autoCovariance, int numLags) {
	int m = numLags;

	if (numLags > autoCovariance.length)
	    throw new IllegalArgumentException("Auto-covariance is not computed to enough lags.  Expecting " + numLags
		    + " but got only " + autoCovariance.length);

	// Solve linear equations
	double[] Pkkm1 = MathUtil.yuleWalker(autoCovariance, m);
	// The bounds are exclusive, so only sums strictly between 0.999 and 1.001 are rejected.
	if (!forceModel && Pkkm1 != null && isSumBetween(Pkkm1, 0.999, 1.001)) {
	    // those parameters can't be used because we would be
	    // dividing by (P1 + P2 ..... + Pm - 1)
	    Pkkm1 = null;
	}

	return Pkkm1;
    }

    /**
     * Compute the MA coefficients with the innovations algorithm
     *
     * @param autoCovariance
     *            the auto covariance
     * @param m
     *            the moving average order
     * @return the MA coefficients, or null if they can't be used
     */
    protected double[] getMAOnlyCoefficients(double[] autoCovariance, int m) {
	// Runs up to 10*m steps so theta(n,1..m) can settle, but never past the highest lag available.
	// For example, m = 1 with covariances to lag 20 gives Kmax 10.
	int Kmax = Math.min(autoCovariance.length - 1, m * 10);

	// v needs Kmax+2 slots because v(k) lives at index k+1. Row 0 and column 0 of Phi are never
	// read.
	final double[] v = new double[Kmax + 1 + 1];
	Arrays.fill(v, 0, v.length, 0.0); // just helps debugging
	final double[][] Phi = new double[Kmax + 1][];
	for (int i = 0; i < Phi.length; i++) {
	    Phi[i] = new double[Phi.length];
	    Arrays.fill(Phi[i], 0, Phi[i].length, 0.0); // just helps
	    // debugging and isn't
	    // necessary
	}

	v[1] = autoCovariance[0]; // y(0)

	for (int n = 1; n <= Kmax; n++) {
	    for (int k = 0; k <= n - 1; k++) {
		double sum = 0.0;
		if (k > 0) {
		    for (int j = 0; j <= k - 1; j++) {
			sum += Phi[k][k - j] * Phi[n][n - j] * v[j + 1];
		    }
		}
		// Innovations recursion, 1-indexed: Phi[n][j] holds theta(n,j) and v[k+1] holds v(k).
		// theta(n,n-k) = (gamma(n-k) - sum over j<k of theta(k,k-j) * theta(n,n-j) * v(j)) / v(k).
		Phi[n][n - k] = (1 / v[k + 1]) * (autoCovariance[Math.abs(n - k)] - sum);
	    }
	    double sum = 0.0;
	    for (int k = 0; k <= n - 1; k++) {
		double phi = Phi[n][n - k];
		sum += phi * phi * v[k + 1];
	    }
	    // v(n) = gamma(0) - sum over k<n of theta(n,n-k)^2 * v(k). The next row divides by it, so
	    // it must be set before n+1 is computed.
	    v[n + 1] = autoCovariance[0] - sum;
	}
	final double[] ret = new double[m];
	// move last row to Ret removing the 1st element
	for (int x = 0; x < m; x++) {
	    // Takes theta(Kmax,1..m) from the last row. This needs m <= Kmax, or the column index runs
	    // past the row.
	    ret[x] = Phi[Phi.length - 1][x + 1];
	}
	// Rejects sums strictly between -1.01 and -0.99 unless forceModel is set.
	if (!forceModel && isSumBetween(ret, -1.01, -0.99)) {
	    // those parameters can't be used due to divide by zero
	    return null;
	} else {
	    return ret;
	}
    }

    private static boolean isSumBetween(double[] array, double min, double max) {
	double sum = 0.0;
	for (double val : array) {
	    sum += val;
	}
	if (sum > min && sum < max) {
	    return true;
	} else {
	    return false;
	}
    }

    protected static double[] getMAOnlyCoefficientsBroken0Indexing(double[] X, int m) {
	final double[] v = new double[m + 1];
	Arrays.fill(v, 0, v.length, 0.0); // just helps debugging
	final double[][] Phi = new double[m][];
	for (int i = 0; i < Phi.length; i++) {
	    Phi[i] = new double[m];
	    Arrays.fill(Phi[i], 0, Phi[i].length, 0.0); // just helps
	    // debugging and isn't
	    // necessary
	}

	v[0] = X[0];

	for (int n = 0; n < m; n++) {
	    for (int k = 0; k <= n; k++) {
		double sum = 0.0;
		if (k > 0) {
		    for (int j = 0; j <= k - 1; j++) {
			sum += Phi[k][k - j] * Phi[n][n - j] * v[j];
		    }
		}
		Phi[n][n - k] = (1 / v[k]) * (X[Math.abs(n + 1 - k)] - sum);
		printMatrix("n=" + n + ", k=" + k, Phi);
	    }
	    printMatrix("\n============ n=" + n, Phi);
	    double sum = 0.0;
	    for (int k = 0; k <= n; k++) {
		double phi = Phi[n][n - k];
		sum += phi * phi * v[k];
	    }
	    v[n + 1] = X[0] - sum;
	    System.out.print("v=");
	    for (int i = 0; i < v.length; i++) {
		System.out.print(v[i] + " ");
	    }
	    System.out.println("\n\n");
	}
	return Phi[m - 1];
    }

    private static void printMatrix(String msg, double[][] matrix) {
	System.out.println(msg);
	for (int i = 0; i < matrix.length; i++) {
	    for (int j = 0; j < matrix[i].length; j++) {
		System.out.print(matrix[i][j] + " ");
	    }
	    System.out.println("");
	}
    }

    protected static ExtendedModelParameters getMixedModelCoefficients(double[] zeroMeanBuffer, int p, int q,
	    boolean hasInvalids) {
	int m = p + q;
	// ar will be p long and ma will be q long.
	if (zeroMeanBuffer.length < m + q + q)
	    throw new RuntimeException("Not enough data");
	// now get the auto-covariances
	double[] covarianceY = MathUtil.autoCovariance(zeroMeanBuffer, m, hasInvalids);

	double[] estimatedAutoRegresiveParams;
	if ((estimatedAutoRegresiveParams = MathUtil.yuleWalker(covarianceY, m)) == null) {
	    return null;
	} else {
	    double[] residuals = applyArmaFilter(zeroMeanBuffer, 0.0, estimatedAutoRegresiveParams, null);
	    // Hannan and Rissanen estimation using the residuals of the long
	    // AR model of order m
	    double[] coefficients;
	    if ((coefficients = MathUtil.hannanRissanenEstimator(residuals, zeroMeanBuffer, p, q, m)) == null) {
		return null;
	    } else {
		double[] theAutoRegresiveParam = null;
		if (p != 0) {
		    theAutoRegresiveParam = new double[p];
		    for (int i = 0; i < p; i++) {
			theAutoRegresiveParam[i] = coefficients[i];
		    }
		}
		double[] estimatedMovingAverageParams = null;
		if (q != 0) {
		    estimatedMovingAverageParams = new double[q];
		    for (int i = 0; i < q; i++) {
			estimatedMovingAverageParams[i] = coefficients[p + i];
		    }
		}
		// now we compute the residual queue
		double[] residualQueue = null;
		if (q != 0) {
		    residualQueue = applyArmaFilter(zeroMeanBuffer, 0.0, theAutoRegresiveParam, estimatedMovingAverageParams);
		    // the first m + q values are not valid
		    for (int i = 0; i < m + q; i++) {
			residualQueue[i] = Double.NaN;
		    }
		}

		// now finally compute the noise level (residual) to determine
		// how good this fit was. Measured in variance for convinience.
		double error = 0.0;
		// Starting at m+q keeps every residuals[i-j-1] at index m or later, past the zero-filled
		// start of the long AR filter. It also keeps every data index non-negative.
		for (int i = m + q; i < zeroMeanBuffer.length; i++) {
		    double E = zeroMeanBuffer[i];
		    for (int j = 0; j < p; j++) {
			E -= theAutoRegresiveParam[j] * zeroMeanBuffer[i - j - 1];
		    }
		    for (int j = 0; j < q; j++) {
			// Uses the long AR residuals from the first Hannan-Rissanen stage, not residualQueue,
			// which has NaN at its start.
			E -= estimatedMovingAverageParams[j] * residuals[i - j - 1];
		    }
		    error += E * E;
		}
		// Averages over the same length - m - q points summed above. For example, 100 values with
		// p=q=2 gives 94.
		error = error / (zeroMeanBuffer.length - m - q);
		return new ExtendedModelParameters(theAutoRegresiveParam, estimatedMovingAverageParams,
		        residualQueue, error);
	    }
	}

    }

    private static double[] applyArmaFilter(double[] zeroMeanBuffer, double mean, double[] theAutoRegresiveParams,
	    double[] theMovingAverageParams) {
	int p = theAutoRegresiveParams == null ? 0 : theAutoRegresiveParams.length;
	int q = theMovingAverageParams == null ? 0 : theMovingAverageParams.length;
	int backSteps = Math.max(p, q);
	double[] queue = new double[zeroMeanBuffer.length];

	// the first values have no history
	for (int i = 0; i < backSteps; i++) {
	    queue[i] = 0.0;
	}
	for (int i = backSteps; i < zeroMeanBuffer.length; i++) {
	    double sum = 0.0;
	    for (int j = 0; j < p; j++) {
		sum += theAutoRegresiveParams[j] * zeroMeanBuffer[i - j - 1];
	    }
	    for (int j = 0; j < q; j++) {
		double previous = queue[i - j - 1];
		// NaN entries in earlier outputs are skipped rather than spreading into every later value.
		if (!Double.isNaN(previous))
		    sum += theMovingAverageParams[j] * previous;
	    }
	    // queue[i] = x[i] - sum of phi[j]*x[i-j-1] - sum of theta[j]*queue[i-j-1]. For example,
	    // phi = [0.5] and data [2, 4] give queue [0, 3].
	    queue[i] = zeroMeanBuffer[i] - sum;
	}
	return queue;
    }

    /**
     * using simple heuristics to determine when the partial auto-correlation
     * drops off to zero.
     *
     * @param buffer0Mean
     *            the 0 mean adjusted buffer that auto variance is based on
     * @param partialAutocorrelation
     *            partial auto-correlation array
     * @param validSamples
     *            the number of valid samples in the input buffer
     * @return -1 if no AR-only order fits, or the "p" for the AR model
     */
    protected int getAROnlyOrder(double buffer0Mean[], double[] partialAutocorrelation, int validSamples) {
	int p = -1;// indicates not an AR model, we have to use method for MA or
	// mixed model
	final double standardError = 1.96 / Math.sqrt(validSamples);
	double[] upperLimits = new double[partialAutocorrelation.length];
	for (int i = 0; i < upperLimits.length; i++) {
	    upperLimits[i] = standardError;
	}
	int minMaxCutoff = findCutoffLag(partialAutocorrelation, upperLimits);
	// The order is the lag before the first lag inside the band. A result of 0 from findCutoffLag,
	// meaning no cutoff, becomes -1.
	p = minMaxCutoff - 1;
	// p must be in the range pMin..pMax to work
	if (p <= 0 || p < pMin || p > pMax)
	    p = -1;
	return p;
    }

    /**
     * using simple heuristics to determine when the auto-correlation drops off
     * to 0
     *
     * @param buffer0Mean
     *            zero mean buffer
     * @param autoCovariance
     *            auto covariance of the buffer
     * @param validSamples
     *            the number of valid samples in the input buffer
     * @return -1 if no MA-only order fits, or the "q" for the MA model
     */
    protected int getMAOnlyOrder(double buffer0Mean[], double[] autoCovariance, int validSamples) {
	int q = -1;

	double[] upperLimits = new double[autoCovariance.length];
	final double standardError = 1.96 / Math.sqrt(validSamples);
	double[] normalizedAutoCovariance = new double[autoCovariance.length];
	for (int i = 0; i < upperLimits.length; i++) {
	    // Divides by the lag-0 covariance so that lag 0 becomes 1 and the other lags are
	    // correlations.
	    normalizedAutoCovariance[i] = autoCovariance[i] / autoCovariance[0];
	    // Bartlett-style limit for lag i: 1.96/sqrt(n) * sqrt(1 + 2 * sum of r(j)^2 for 0 < j <
	    // i). For example, n=100 and r(1)=0.5 give a lag-2 limit of 0.196 * sqrt(1.5), about 0.24.
	    double sum = 1;
	    for (int j = 1; j < i; j++) {
		sum += 2 * normalizedAutoCovariance[j] * normalizedAutoCovariance[j];
	    }
	    upperLimits[i] = standardError * Math.sqrt(sum);
	}

	int minMaxCutoff = findCutoffLag(normalizedAutoCovariance, upperLimits);
	q = minMaxCutoff - 1;
	if (q <= 0 || q < qMin || q > qMax)
	    q = -1;
	return q;
    }

    /**
     * For order 1 models, the model is causal if |phi[0]| < 1. For second
     * order models we compute the roots of the autoregresive polynomial using
     * the quadratic formula.
     *
     * @param phi
     * @return true if the AR model is causal
     */
    protected static boolean isARCausal(double[] phi) {
	if (phi == null) {
	    return false;
	}
	boolean ret;
	switch (phi.length) {
	    case 1:
		ret = Math.abs(phi[0]) < 1;
		break;
	    case 2:
		double b = phi[0];
		double c = phi[1];
		// The roots of 1 - b*z - c*z^2 have magnitude |(b +/- sqrt(b^2+4c)) / (2c)|. The model is
		// causal only if both lie outside the unit circle.
		double delta = b * b + 4 * c;
		if (delta >= 0) {
		    double denom = 2 * c;
		    double rootA = Math.abs((b - Math.sqrt(delta)) / denom);
		    double rootB = Math.abs((b + Math.sqrt(delta)) / denom);
		    ret = rootA > 1 && rootB > 1;
		} else {
		    // complex roots: the magnitude of either root is the square
		    // root of the sum of the squares of the real and imaginary
		    // parts
		    double magnitude = Math.sqrt(b * b + Math.abs(delta)) / (2 * Math.abs(c));
		    ret = magnitude > 1;
		}
		break;
	    default:
		PMLogger.logger.warning("AR is not order 1 or 2 and so we can't determine causality of model");
		ret = false;
		break;
	}
	return ret;
    }

    /**
     * Same as determining if an AR model is causal, using the negated MA
     * coefficients. Only order 1 and 2 are supported.
     *
     * @param phi
     * @return true if the MA model is invertible
     */
    protected static boolean isMAInvertible(double[] phi) {
	if (phi == null) {
	    return false;
	}
	boolean ret;
	switch (phi.length) {
	    case 1:
		ret = true;
		for (int i = 0; ret && i < phi.length; i++) {
		    ret &= Math.abs(phi[i]) < 1;
		}
		break;
	    case 2:
		// Negating the MA coefficients turns the invertibility test into the same root test used
		// for AR(2).
		double b = -phi[0];
		double c = -phi[1];
		double delta = b * b + 4 * c;
		if (delta >= 0) {
		    double denom = 2 * c;
		    double rootA = Math.abs((b + Math.sqrt(delta)) / denom);
		    double rootB = Math.abs((b - Math.sqrt(delta)) / denom);
		    ret = rootA > 1 && rootB > 1;
		} else {
		    // complex roots: the magnitude of either root is the square
		    // root of the sum of the squares of the real and imaginary
		    // parts
		    double magnitude = Math.sqrt(b * b + Math.abs(delta)) / (2 * Math.abs(c));
		    ret = magnitude > 1;
		}
		break;
	    default:
		PMLogger.logger.warning("MA is not order 1 or 2 and so we can't determine invertibilty of model");
		// assume no
		ret = false;
		break;
	}
	return ret;
    }

    /**
     * Find the first lag whose value is within its limit and whose tail stays
     * within that limit.
     *
     * @param corr
     * @param standErr
     * @return the index, or 0 if none
     */
    private static int findCutoffLag(double[] corr, double[] standErr) {
	// Lag 0 is skipped because it is 1 for normalized correlations and never falls inside the
	// band.
	for (int i = 1; i < corr.length; i++) {
	    if (Math.abs(corr[i]) < standErr[i]) {
		if (isTailWithinLimit(corr, i, standErr[i]))
		    return i;
	    }
	}
	return 0;
    }

    /**
     * Spikes beyond the confidence limit are ignored for up to 5% of the
     * values, as long as none reaches twice the limit.
     *
     * @param autoCV
     * @param x
     * @param stdErr
     * @return true if the tail from x on is within the limit
     */
    private static boolean isTailWithinLimit(double[] autoCV, int x, double stdErr) {
	int tailCount = 0;
	if (x >= autoCV.length)
	    throw new RuntimeException("array indexing problem");
	for (int k = x; k < autoCV.length; k++) {
	    double val = Math.abs(autoCV[k]);
	    if (val > stdErr) {
		tailCount++;
		if (val >= 2 * stdErr) {
		    return false;
		}
	    }
	}
	// Allows up to 5% of the tail to lie above the limit, rounded up, and counts the starting lag.
	// For example, a tail of 20 lags allows 1 spike. Any value at twice the limit fails at once.
	return tailCount <= Math.ceil(0.05 * (autoCV.length - x));
    }

    @Override
    public int getMinimumTrainingBufferSize() {
	return minTrainingData;
    }

    public double getMean() {
	return dataMean;
    }

    public double[] getARCoefficients() {
	if (dataHistory == null)
	    return null;
	return dataHistory.weights;
    }

    public double[] getMACoefficients() {
	if (errorHistory == null)
	    return null;
	return errorHistory.weights;
    }

    public CircularBuffer getARHistory() {
	if (dataHistory == null)
	    return null;
	return dataHistory.getHistory();
    }

    public CircularBuffer getMAHistory() {
	if (errorHistory == null)
	    return null;
	return errorHistory.getHistory();
    }

    @Override
    public String toString() {
	return "RegularARMAAlgorithm [dataHistory=" + dataHistory + ", errorHistory=" + errorHistory + ", dataMean="
	        + dataMean + ", minTrainingData=" + minTrainingData + ", pMin=" + pMin + ", pMax=" + pMax + ", qMin="
	        + qMin + ", qMax=" + qMax + ", forceModel=" + forceModel + "]";
    }

    @Override
    public int hashCode() {
	final int prime = 31;
	int result = super.hashCode();
	// Includes the histories and every setting, to stay consistent with equals.
	result = prime * result + (dataHistory == null ? 0 : dataHistory.hashCode());
	long temp;
	temp = Double.doubleToLongBits(dataMean);
	result = prime * result + (int) (temp ^ temp >>> 32);
	result = prime * result + (errorHistory == null ? 0 : errorHistory.hashCode());
	result = prime * result + (forceModel ? 1231 : 1237);
	result = prime * result + minTrainingData;
	result = prime * result + pMax;
	result = prime * result + pMin;
	result = prime * result + qMax;
	result = prime * result + qMin;
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj) {
	    return true;
	}
	if (!super.equals(obj)) {
	    return false;
	}
	if (!(obj instanceof RegularARMAAlgorithm)) {
	    return false;
	}
	RegularARMAAlgorithm other = (RegularARMAAlgorithm) obj;
	if (dataHistory == null) {
	    if (other.dataHistory != null) {
		return false;
	    }
	} else if (!dataHistory.equals(other.dataHistory)) {
	    return false;
	}
	if (Double.doubleToLongBits(dataMean) != Double.doubleToLongBits(other.dataMean)) {
	    return false;
	}
	if (errorHistory == null) {
	    if (other.errorHistory != null) {
		return false;
	    }
	} else if (!errorHistory.equals(other.errorHistory)) {
	    return false;
	}
	if (forceModel != other.forceModel) {
	    return false;
	}
	if (minTrainingData != other.minTrainingData) {
	    return false;
	}
	if (pMax != other.pMax) {
	    return false;
	}
	if (pMin != other.pMin) {
	    return false;
	}
	if (qMax != other.qMax) {
	    return false;
	}
	if (qMin != other.qMin) {
	    return false;
	}
	return true;
    }

    public ModelParameters getModelParameters() {
	if (!isInitialized()) {
	    return null;
	}
	double[] ar = getARCoefficients();
	double[] ma = getMACoefficients();
	double[] arHistory = null;
	CircularBuffer arHistoryCircBuff = getARHistory();
	if (arHistoryCircBuff != null) {
	    arHistory = arHistoryCircBuff.getValues();
	}
	double[] maError = null;
	CircularBuffer maErrorCircBuff = getMAHistory();
	if (maErrorCircBuff != null) {
	    maError = maErrorCircBuff.getValues();
	}
	ModelParameters parameters = new ModelParameters(dataMean, ar, arHistory, ma, maError);
	return parameters;
    }

    public void setModelParameters(ModelParameters params) {
	// Arguments map in order onto setCoefficients. getMovingAverages supplies the AR history and
	// getExogenousCoefficients supplies the MA residual history.
	setCoefficients(params.getIntercept(), params.getCoefficients(), params.getMovingAverages(),
		params.getSeasonalCoefficients(), params.getExogenousCoefficients());
    }

}
