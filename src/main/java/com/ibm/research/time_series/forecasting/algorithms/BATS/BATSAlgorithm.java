package com.ibm.research.time_series.forecasting.algorithms.BATS;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.AbstractRegularInitializingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.HW.HWSAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.HW.HWSAlgorithm$Detrended;
import com.ibm.research.time_series.forecasting.algorithms.arima.RegularARMAAlgorithm;
import com.ibm.research.time_series.forecasting.errors.ErrorMetricBuilder.ErrorMetric;
import com.ibm.research.time_series.forecasting.util.CentralizedMAFilter;
import com.ibm.research.time_series.forecasting.util.CircularBuffer;
import com.ibm.research.time_series.forecasting.util.IRegularSeasonSelector;
import com.ibm.research.time_series.forecasting.util.MathUtil;
import com.ibm.research.time_series.forecasting.util.OnlineLeastSquaresFitter;
import com.ibm.research.time_series.forecasting.util.PMLogger;
import com.ibm.research.time_series.forecasting.util.PMProperties;
import com.ibm.research.time_series.forecasting.util.PMUtilities;
import com.ibm.research.time_series.forecasting.util.optimizer.grid.DoubleSearchSpace;
import com.ibm.research.time_series.forecasting.util.optimizer.grid.ParameterOptimizer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import unnamed.BatsScorer;
import unnamed.EvalResult;

/**
 * BATS is an acronym for Box-Cox transform, ARMA Errors, Trend, and Seasonal
 * components. BATS is a forecasting algorithm for setting up exponential
 * smoothing state space with Box-Cox transformation and ARMA (autoregressive
 * moving average) errors that accommodates up to two seasonal periods.
 */

public class BATSAlgorithm extends AbstractRegularInitializingAlgorithm implements
		IBATSAlgorithm {

	protected static final String ParallelTrainingEnabled_PropertyName = "bats.training.parallel.enabled";

	public static final int DEFAULT_ERROR_HORIZON_LENGTH = 0;
	public static final int DEFAULT_NUM_HELDOUT = 0;
	public static final boolean DEFAULT_USE_FULL_ERROR_HISTORY = false;
	public static final boolean DEFAULT_USE_BOXCOX = true;
	public static final InitializationVersion DEFAULT_INITIALIZATION_VERSION = InitializationVersion.Version1;
	public static final int[] DEFAULT_SAMPLES_PER_SEASON = null;
	/**
	 * Read once at class load. A property value that is not an ErrorMetric name makes valueOf
	 * throw and class initialization fail.
	 */
	public static final ErrorMetric DEFAULT_TRAINING_ERROR_METRIC = ErrorMetric.valueOf(
			PMProperties.instance().getProperty("bats.training.error.metric", ErrorMetric.SMAPE.toString()));

	private ErrorMetric trainingErrorMetric = DEFAULT_TRAINING_ERROR_METRIC;

	private static final long serialVersionUID = -3830818740753783885L;
	protected BATSModelComponents model = null;
	private boolean isModelInitialized = false;

	private final boolean needBoxCox;
	private final int batsMinTrainingLen;
	private final int[] userSpecifiedSamplesPerSeason;

	// Box-Cox - range of lambda parameter, and steps for iterative fitting
	private final double min_lambda = 0.0;
	private final double max_lambda = 2.0;
	private final int lambdaitr = 100;

	private final InitializationVersion initializationVersion;

	/**
	 * Grid settings are read once at class load; property changes after that have no effect.
	 */
	private static final int zoomedGridSteps = PMProperties.INSTANCE.getProperty("bats.zoomed.grid.steps", 4);
	private static final int zoomedGridSearchResults = PMProperties.INSTANCE
			.getProperty("bats.zoomed.grid.search_results", 1);
	private static final int zoomedGridZoomLevels = PMProperties.INSTANCE.getProperty("bats.zoomed.grid.zoom_levels",
			3);
	private static final boolean verboseLogging = PMProperties.INSTANCE.getProperty("bats.verbose", false);
	static {
		if (verboseLogging)
			PMLogger.logger.info("ZOOMING_STEP_COUNT=",
					zoomedGridSteps + ", ZOOMING_RESULTS_SEARCH=" + zoomedGridSearchResults + ", ZOOMING_LEVELS="
							+ zoomedGridZoomLevels);
	}

	/**
	 * This constructor is the simplest constructor and builds a signal to be
	 * forecasted in real-time. It is constructed with just the number of
	 * historical samples to use for training; the season lengths are selected
	 * automatically and Box-Cox is enabled.
	 * 
	 * @param trainingSampleCount
	 *            number of historical samples to use when building a BATS model
	 */
	public BATSAlgorithm(int trainingSampleCount) {
		this(trainingSampleCount, true);
	}

	/**
	 * Builds a signal to be forecasted in real-time. It is constructed with
	 * the number of historical samples to use for training and a boolean to
	 * enable Box-Cox transformation; the season lengths are selected
	 * automatically.
	 * 
	 * @param trainingSampleCount
	 *            number of historical samples to use when building a BATS model
	 * @param useBoxCox
	 *            boolean controlling whether training/forecasting will transform data to be
	 *            normally distributed.
	 */
	public BATSAlgorithm(int trainingSampleCount, boolean useBoxCox) {
		this(trainingSampleCount, useBoxCox, DEFAULT_INITIALIZATION_VERSION);
	}

	protected BATSAlgorithm(int trainingSampleCount, boolean useBoxCox, InitializationVersion version) {
		this(useBoxCox, DEFAULT_SAMPLES_PER_SEASON, trainingSampleCount, 1, true, DEFAULT_NUM_HELDOUT, true,
				version);
	}

	/**
	 * Construct a BATS algorithm from provided input data.
	 * 
	 * @param data
	 *            input signal
	 * 
	 * @throws PMException
	 *             is thrown if there is no model
	 */
	public BATSAlgorithm(double[] data) throws PMException {
		this(data, DEFAULT_USE_BOXCOX);
	}

	/**
	 * Construct a BATS algorithm from provided input data.
	 * 
	 * @param data
	 *            input signal
	 * @param useBoxCox
	 *            boolean controlling whether training/forecasting will transform data to be
	 *            normally distributed.
	 * 
	 * @throws PMException
	 *             if there is no model
	 */
	public BATSAlgorithm(double[] data, boolean useBoxCox) throws PMException {
		this(data, useBoxCox, DEFAULT_SAMPLES_PER_SEASON, DEFAULT_ERROR_HORIZON_LENGTH);
	}

	/**
	 * Creates a BATS algorithm with a single season, training on twice the
	 * season length.
	 * 
	 * @param useBoxCox
	 *            boolean controlling whether training/forecasting will transform data to be
	 *            normally distributed.
	 * @param seasonLength
	 *            seasonal/cyclical period to build the model with
	 * @param errorHorizonLength
	 *            number of trailing samples used to accumulate error
	 */
	public BATSAlgorithm(boolean useBoxCox, int seasonLength, int errorHorizonLength) {
		// The training count is set to two full seasons.
		this(useBoxCox, new int[] { seasonLength }, 2 * seasonLength, errorHorizonLength, true,
				DEFAULT_NUM_HELDOUT);
	}

	/**
	 * Construct a BATS algorithm from provided input data.
	 * 
	 * @param data
	 *            input signal
	 * @param useBoxCox
	 *            boolean controlling whether training/forecasting will transform data to be
	 *            normally distributed.
	 * @param samplesPerSeason
	 *            seasonal/cyclical periods
	 * @param errorHorizonLength
	 *            number of trailing samples used to accumulate error
	 * 
	 * @throws PMException
	 *             if there is no model
	 */
	public BATSAlgorithm(double[] data, boolean useBoxCox, int[] samplesPerSeason, int errorHorizonLength)
			throws PMException {
		this(useBoxCox, samplesPerSeason, data.length, errorHorizonLength, DEFAULT_USE_FULL_ERROR_HISTORY,
				DEFAULT_NUM_HELDOUT, false, DEFAULT_INITIALIZATION_VERSION);
		// Validation is done here instead of in the builder constructor so that bad arguments
		// surface as PMException.
		try {
			checkArgs(data.length, samplesPerSeason, errorHorizonLength);
		} catch (IllegalArgumentException e) {
			throw new PMException(e.getMessage());
		}

		// Trains right away on the given data.
		updateModel(data);
	}

	/**
	 * Creates a BATS Algorithm given setup parameters
	 * 
	 * @param trainingSampleCount
	 *            number of historical samples to use when building a BATS model
	 * @param samplesPerSeason
	 *            seasonal/cyclical periods
	 * @param useBoxCox
	 *            boolean controlling whether training/forecasting will transform data to be
	 *            normally distributed.
	 */
	public BATSAlgorithm(int trainingSampleCount, int[] samplesPerSeason, boolean useBoxCox) {
		this(trainingSampleCount, samplesPerSeason, useBoxCox, DEFAULT_INITIALIZATION_VERSION);
	}

	protected BATSAlgorithm(int trainingSampleCount, int[] samplesPerSeason, boolean useBoxCox,
			InitializationVersion version) {
		this(useBoxCox, samplesPerSeason, trainingSampleCount, DEFAULT_ERROR_HORIZON_LENGTH,
				DEFAULT_USE_FULL_ERROR_HISTORY, DEFAULT_NUM_HELDOUT, version);
	}

	public BATSAlgorithm(boolean useBoxCox, int[] samplesPerSeason, int trainingSampleCount, int errorHorizonLength,
			boolean useFullErrorHistory, int numHeldOut) {
		this(useBoxCox, samplesPerSeason, trainingSampleCount, errorHorizonLength, useFullErrorHistory, numHeldOut,
				true, DEFAULT_INITIALIZATION_VERSION);
	}

	protected BATSAlgorithm(boolean useBoxCox, int[] samplesPerSeason, int trainingSampleCount, int errorHorizonLength,
			boolean useFullErrorHistory, int numHeldOut, InitializationVersion version) {
		this(useBoxCox, samplesPerSeason, trainingSampleCount, errorHorizonLength, useFullErrorHistory, numHeldOut,
				true, version);
	}

	/**
	 * Creates a BATS algorithm from the settings of a builder.
	 * 
	 * @param builder
	 *            settings of the algorithm
	 * @param validate
	 *            whether the training sample count and season lengths are checked
	 */
	protected BATSAlgorithm(BATSAlgorithmBuilder builder, boolean validate) {
		// Copies the season array so later changes by the caller do not affect this instance.
		// validate false skips checkArgs for callers that check separately.
		super(builder);
		int trainingSampleCount = builder.getTrainingSampleCount();
		int[] samplesPerSeason = builder.getSamplesPerSeason();

		if (validate)
			checkArgs(trainingSampleCount, samplesPerSeason, builder.getErrorHorizonLength());

		if (samplesPerSeason != null)
			samplesPerSeason = Arrays.copyOf(samplesPerSeason, samplesPerSeason.length);

		// Box-Cox transformation?
		this.needBoxCox = builder.isBoxCox();
		this.userSpecifiedSamplesPerSeason = samplesPerSeason;
		this.batsMinTrainingLen = trainingSampleCount;
		this.initializationVersion = builder.getInitializationVersion();
		this.trainingErrorMetric = builder.getTrainingErrorMetric();
	}

	// delegate to full constructor
	protected BATSAlgorithm(boolean useBoxCox, int[] samplesPerSeason, int trainingSampleCount, int errorHorizonLength,
			boolean useFullErrorHistory, int numHeldOut, boolean validate, InitializationVersion version) {
		this(new BATSAlgorithmBuilder().setBoxCox(useBoxCox).setSamplesPerSeason(samplesPerSeason)
				.setTrainingSampleCount(trainingSampleCount).setErrorHorizonLength(errorHorizonLength)
				.setUseFullErrorHistory(useFullErrorHistory).setNumHeldOut(numHeldOut)
				.setInitializationVersion(version), validate);
	}

	/**
	 * Checks arguments is fine or not.
	 * 
	 * @param trainingSampleCount
	 * @param samplesPerSeason
	 * @param errorHorizonLength
	 * 
	 * @throws IllegalArgumentException
	 */
	protected void checkArgs(int trainingSampleCount, int[] samplesPerSeason, int errorHorizonLength) {
		// A null samplesPerSeason is accepted and means season lengths are chosen from the data.
		if (trainingSampleCount <= 0)
			throw new IllegalArgumentException("The number of training samples must be larger than 0");

		if (samplesPerSeason != null && samplesPerSeason.length > 2)
			throw new IllegalArgumentException("A maximum of two seasons are currently supported");
	}

	@Override
	public BATSAlgorithm clone() {
		BATSAlgorithm bats = (BATSAlgorithm) super.clone();
		// The model is cloned so the copy does not share this instance's model object.
		if (this.model != null)
			bats.model = this.model.clone();
		return bats;
	}

	@Override
	public double forecastAhead(int stepsAhead) {
		// Returns NaN until a model has been trained.
		if (!isInitialized())
			return Double.NaN;

		double[] range = forecastRange(stepsAhead, stepsAhead);
		return range[0];
	}

	protected double[] forecastRange(int fromStep, int toStep) {
		// Swapping makes the order of the two arguments irrelevant.
		if (toStep < fromStep) {
			int tmp = fromStep;
			fromStep = toStep;
			toStep = tmp;
		}

		double[] forecast = new double[toStep - fromStep + 1];
		double result;
		// A multi-step forecast feeds each forecast back as an observation and mutates state, so
		// it runs on a clone. A one-step forecast passes applyStateUpdate false and can safely use
		// the live model.
		BATSModelComponents currentModel = (toStep > 1) ? this.model.clone() : this.model;
		for (int i = 1; i <= toStep; i++) {
			// Steps before fromStep are still run because each one advances the cloned state. For
			// example, forecastRange(3, 5) runs 5 steps and keeps the last 3.
			result = updateComponents(currentModel, 0, false, (toStep > 1));
			if (i >= fromStep) {
				forecast[i - fromStep] = BoxCox.itransform(result, currentModel.boxcoxparameter);
			}
		}
		return forecast;
	}

	@Override
	public double[] boundsAhead(int stepsAhead, double confidence) {
		if (!isInitialized())
			return new double[] { Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY };

		// first compute a bound on the transformed data
		double forecast = forecastAhead(stepsAhead);
		double mean = BoxCox.transform(forecast, this.model.boxcoxparameter);
		double stddev = stdDevAhead(stepsAhead);

		double error = MathUtil.confidenceInterval(stddev, confidence);
		double lowerBoundBoxCox = mean - error;
		double upperBoundBoxCox = mean + error;

		double lowerBound = BoxCox.itransform(lowerBoundBoxCox, this.model.boxcoxparameter);
		double upperBound = BoxCox.itransform(upperBoundBoxCox, this.model.boxcoxparameter);
		return new double[] { lowerBound, upperBound };
	}

	@Override
	public double errorAhead(int stepsAhead) {
		if (!isInitialized())
			return Double.NaN;

		double stddev = stdDevAhead(stepsAhead);

		if (this.needBoxCox) {
			// Box-Cox transform is non-linear and will transform normal distribution of prediction confidence to non-normal distributions
			// itransform the errors from zero to adjust the spacing following itransform...
			double refValue = BoxCox.itransform(0, this.model.boxcoxparameter);
			stddev = BoxCox.itransform(stddev, this.model.boxcoxparameter) - refValue;
		}

		return stddev;
	}

	/**
	 * Standard deviation in Box-Cox space. For h = 1 it is the residual standard deviation. For h
	 * > 1 it is sqrt(v * (1 + c_1^2 + ... + c_{h-1}^2)), where each c_j is projected from the
	 * propagated w vector. For example, h = 3 adds two squared terms.
	 */
	private double stdDevAhead(int stepsAhead) {
		double v = this.model.residualStats.getVariance();
		if (stepsAhead == 1)
			return Math.sqrt(v);

		double phi = this.model.damping;
		int p = (this.model.arcoefficients != null) ? this.model.arcoefficients.length : 0;
		int q = (this.model.macoefficients != null) ? this.model.macoefficients.length : 0;

		double alpha = this.model.alpha;
		double beta = this.model.beta;
		double[] gamma = this.model.gamma;
		double[] phi_i = this.model.arcoefficients;
		double[] theta_i = this.model.macoefficients;

		// create and initialize w^[T]_t using full equation: w^[T]_{t-1} = [alpha, beta, g_1, ..., g_T, phi_1, ..., phi_p, theta_1, ..., theta_q]
		int seasonLengths = 0;
		for (int i = 0; i < this.model.seasonality.size(); i++)
			seasonLengths += this.model.seasonality.get(i).getLength();

		// Layout is [level, trend, season 1 block, season 2 block, AR block of length p, MA block
		// of length q]. With seasons 24 and 168 the AR block starts at index 194.
		double[] w_t = new double[2 + seasonLengths + p + q];
		// w^[T]_{t-1} = [alpha, beta, g_1, ..., g_T, phi_1, ..., phi_p, theta_1, ..., theta_q]
		w_t[0] = alpha;
		w_t[1] = beta;
		int startpos = 2;
		for (int i = 0; i < this.model.seasonality.size(); i++) {
			// Each gamma goes only into the first slot of its season block; the other slots start
			// at 0.
			w_t[startpos] = gamma[i];
			startpos += this.model.seasonality.get(i).getLength();
		}
		if (p > 0)
			w_t[startpos] = 1;
		if (q > 0)
			w_t[startpos + p] = 1;

		double variance = 1.0; // start with 1 for h = 1
		double[] nextW = w_t;
		// The loop runs h - 1 times; the first pass projects the initial w and only later passes
		// advance it with nextState.
		for (int i = 0; i <= stepsAhead - 2; i++) {
			if (i > 0)
				nextW = nextState(nextW, phi, p, q, alpha, beta, gamma, phi_i, theta_i);
			variance += Math.pow(projectedValue(nextW, phi, p, q, phi_i, theta_i), 2);
		}

		double stdDev = Math.sqrt(v * variance);
		return stdDev;
	}

	private double[] nextState(double[] w_t, double phi, int p, int q, double alpha, double beta, double[] gamma, double[] phi_i, double[] theta_i) {
		// update state using standard eq: w^[T]_t = (A + ag^T) w^[T]_{t-1}
		double[] nextW = new double[w_t.length];

		int startpos = 2;
		for (int i = 0; i < this.model.seasonality.size(); i++) {
			startpos += this.model.seasonality.get(i).getLength();
		}

		double arma_dot = arMaDotProduct(w_t, startpos, p, q, phi_i, theta_i);
		nextW[0] = w_t[0] + (phi * w_t[1]) + (alpha * arma_dot); // l
		nextW[1] = (phi * w_t[1]) + (beta * arma_dot); // b

		startpos = 2;
		for (int i = 0; i < this.model.seasonality.size(); i++) {
			int length = this.model.seasonality.get(i).getLength();
			// Each season block rotates by one: the new first slot takes the old last slot plus
			// gamma times the ARMA term.
			nextW[startpos] = w_t[startpos + length - 1] + (gamma[i] * arma_dot); // s1
			for (int j = 1; j < length; j++)
				nextW[startpos + j] = w_t[startpos + j - 1]; // s_j
			startpos += length;
		}

		if (p > 0) {
			nextW[startpos] = arma_dot; // here arma_dot == d_t
			for (int i = 1; i < p; i++)
				nextW[startpos + i] = w_t[startpos + i - 1]; // d_{t-i}
		}
		if (q > 0) {
			nextW[startpos + p] = 0;
			for (int i = 1; i < q; i++)
				nextW[startpos + p + i] = w_t[startpos + p + i - 1]; // e_{t-i}
		}

		return nextW;
	}

	private double projectedValue(double[] w_t, double phi, int p, int q, double[] phi_i, double[] theta_i) {
		// y_t(h) = f[w^[T]_{t-1}, h] = ...
		// d_t = <phi_i, d_[t-i]> + <theta_i, e_[t-i]>
		// y_t(h) = l_{t-1} + (sum_{i=1}^{h} phi^i) * b_{t-1} + sum_i^{m} s_{t+h-m(j+)} + d_t(h)
		// y_t(h) = l_{t-1} + phi * b_{t-1} + sum_i^{m} s_{t+h-m(j+)} + d_t(h)

		// l_{t-1} + phi * b_{t-1}
		double ltb_t_1 = w_t[0] + phi * w_t[1];

		// sum of seasons
		int startpos = 1;
		for (int i = 0; i < this.model.seasonality.size(); i++) {
			startpos += this.model.seasonality.get(i).getLength();
			ltb_t_1 += w_t[startpos];
		}

		// d_t(h)
		startpos = startpos + 1;
		double d_t = arMaDotProduct(w_t, startpos, p, q, phi_i, theta_i);

		return ltb_t_1 + d_t;
	}

	/**
	 * Here beta and gamma hold the AR and MA coefficients, not the smoothing parameters. Each
	 * array must have at least nAR or nMA entries, and arr must hold nAR + nMA values from
	 * startPos.
	 */
	private static double arMaDotProduct(double[] arr, int startPos, int nAR, int nMA, double[] beta, double[] gamma) {
		// get sum of elementwise dot product of AR only: d_t = <phi_i, d_[t-i]>
		double result = 0.0;
		for (int i = 0; i < nAR; i++)
			result += beta[i] * arr[startPos + i];
		// ... then add in ARMA values "e_{t-i}" with MA weights
		for (int i = 0; i < nMA; i++)
			result += gamma[i] * arr[startPos + nAR + i];
		return result;
	}

	@Override
	public boolean isInitialized() {
		return this.isModelInitialized;
	}

	@Override
	public void resetModel() {
		super.resetModel();
		this.isModelInitialized = false;
		this.model = null;
	}

	@Override
	public BATSModelComponents getModelComponents() {
		// Before training the model is null and this call throws NullPointerException.
		return this.model.clone();
	}

	@Override
	public int getMinimumTrainingBufferSize() {
		return this.batsMinTrainingLen;
	}

	@Override
	public void updateInitializedModel(double x_t) {
		// Observations are transformed with the trained lambda before they update the state.
		double boxcox_x_t = BoxCox.transform(x_t, this.model.boxcoxparameter);
		updateComponents(this.model, boxcox_x_t, true, true);
	}

	/**
	 * One step of the state-space recursion, entirely in Box-Cox space. The forecast is level +
	 * damping*trend + the ARMA term d_t + each seasonal buffer's value at the next step. When
	 * ytIsValid is false the error is 0 and the forecast itself is returned and used as the
	 * observation. When applyStateUpdate is false, m is left untouched, so the call only predicts.
	 */
	private static double updateComponents(BATSModelComponents m, double y_t, boolean ytIsValid, boolean applyStateUpdate) {
		int t = m.totalSamples;
		double d_t = 0;
		int p = 0;
		int q = 0;
		if (m.arcoefficients != null) {
			p = m.arcoefficients.length;
			for (int i = 0; i < p; i++) {
				d_t += m.arcoefficients[i] * m.ar.getValue(t - i);
			}
		}
		if (m.macoefficients != null) {
			q = m.macoefficients.length;
			for (int j = 0; j < q; j++)
				d_t += m.macoefficients[j] * m.ma.getValue(t - j);
		}

		// t is advanced after the AR/MA histories are read at the previous step and before the
		// seasonal buffers are read, so seasonal values come from the slot of the step being
		// predicted.
		t++;
		double forecast = m.level + (m.damping * m.trend) + d_t;
		List<CircularBuffer> seasonal = m.seasonality;
		for (CircularBuffer sv : seasonal) {
			forecast += sv.getValue(t);
		}
		double e_t = (ytIsValid) ? y_t - forecast : 0;
		// From here d_t is the predicted ARMA term plus the new error, and it drives every
		// smoothing update below.
		d_t = d_t + e_t;
		if (!ytIsValid)
			y_t = forecast;

		if (applyStateUpdate) {
			// update the state
			m.y_t = y_t;
			m.level = m.level + (m.damping * m.trend) + (m.alpha * d_t);
			// The trend is pulled toward longtermtrend with weight 1 - damping; with damping 1
			// this reduces to trend + beta*d_t.
			m.trend = ((1 - m.damping) * m.longtermtrend) + (m.damping * m.trend) + (m.beta * d_t);

			// array for newly updated seasonal periods
			for (int i = 0; i < seasonal.size(); i++) {
				CircularBuffer sv = seasonal.get(i);
				sv.setValue(t, sv.getValue(t) + (m.gamma[i] * d_t));
				m.seasonality.set(i, sv); // set after independent addition
			}

			if (p > 0)
				m.ar.setValue(t, d_t);

			if (q > 0)
				m.ma.setValue(t, e_t);

			// totalSamples advances only when the state is updated, so predict-only calls can be
			// repeated without moving the step index.
			m.totalSamples = t;

			// get errors and update stats
			if (ytIsValid)
				m.residualStats.addSample(e_t);
		}
		return y_t;
	}

	/**
	 * Trains one candidate per season subset, each with and without ARMA errors, and keeps the
	 * lowest AICc, falling back to BIC. Any throwable, including the checked PMException, is
	 * rethrown unchanged through sneakyThrow. Returns the negated totalSamples of the chosen
	 * model.
	 */
	@Override
	public int trainModel(double... data) {
		try {
			if (data == null)
				throw new RuntimeException("training data was unexpected provided as null by super class");

			int[] seasonLengths;
			if (this.userSpecifiedSamplesPerSeason != null)
				seasonLengths = this.userSpecifiedSamplesPerSeason;
			else {
				IRegularSeasonSelector seasonSelector = PMUtilities.getDefaultSeasonSelector();
				seasonLengths = seasonSelector.getMultiSeasonLength(2, data, 0, true);
			}

			// find the largest seasonal window length used for training box-cox data
			int maxSeasonalLength = 1;
			for (int i = 0; i < seasonLengths.length; i++) {
				if (seasonLengths[i] > maxSeasonalLength)
					maxSeasonalLength = seasonLengths[i];
			}
			// For example, a season length of 168 needs at least 336 samples.
			if (data.length < 2 * maxSeasonalLength)
				throw new PMException("not enough samples to train parameters for season length up to " + maxSeasonalLength);

			// train Box-Cox parameter prior to bats model parameters
			double boxcoxparameter = 1.0;
			if (this.needBoxCox) {
				int initializationCycles = Math.max(2, maxSeasonalLength);
				BoxCox boxcox = new BoxCox(data, initializationCycles, min_lambda, max_lambda, lambdaitr);
				boxcoxparameter = boxcox.lambda;
			}

			// apply Box Cox to training data
			double[] transformedData = BoxCox.transform(data, boxcoxparameter);

			int evalLength = data.length;

			double min_sse = Double.MAX_VALUE;
			double min_aicc = Double.MAX_VALUE;
			BATSModelComponents min_sse_config = null;
			BATSModelComponents min_aicc_config = null;

			// number of season length combinations, accounting for single season
			int numCombo = (maxSeasonalLength == 1) ? 0 : seasonLengths.length;

			// evaluate all possible combinations of seasonal periods - e.g. {1}, {24}, {24, 168}
			int aiccCountWithDamping = 0;
			for (int j = 0; j < 2; j++) {
				boolean applyARMAErrors = (j != 0);
				for (int i = 0; i <= numCombo; i++) {
					int[] seasons = null;
					if (i == 0) {
						// 0 for any model without seasonality = {1}
						seasons = new int[] { 1 };
					} else {
						// create sub array of the first i season lengths
						seasons = Arrays.copyOf(seasonLengths, i);
					}

					double sseloss;
					try {
						final double finalBoxcoxparameter = boxcoxparameter;
						final int finalEvalLength = evalLength;
						final boolean fitArma = applyARMAErrors;
						final double[] finalTransformedData = transformedData;
						final double[] finalData = data;
						final int[] finalSeasons = seasons;
						// The property defaults to true, which selects the zoomed grid in
						// fitModel. False selects the exhaustive grid with step 0.05.
						if (PMProperties.instance().getProperty(ParallelTrainingEnabled_PropertyName, true))
							sseloss = fitModel(finalSeasons, finalData, finalTransformedData, fitArma, finalEvalLength,
									finalBoxcoxparameter);
						else
							sseloss = gridSearchFit(finalSeasons, finalData, finalTransformedData, 0.05, fitArma,
									finalEvalLength, finalBoxcoxparameter);
					} catch (PMException e) {
						// an invalid model sets the model to null, another model in the list will be chosen
						this.model = null;
						continue;
					}
					// A fit with no model or a NaN score is not ranked.
					if (this.model == null || Double.isNaN(sseloss))
						continue;

					// compute model complexity as: num_params = {lambda}, alpha, beta, state_0
					int numParams = isBoxCox() ? 1 : 0;
					numParams += 2 + 1;
					if (this.model.gamma != null)
						numParams += this.model.gamma.length;
					if (this.model.arcoefficients != null)
						numParams += this.model.arcoefficients.length;
					if (this.model.macoefficients != null)
						numParams += this.model.macoefficients.length;
					if (this.model.seasonality != null) {
						for (int m = 0; m < this.model.seasonality.size(); m++)
							numParams += this.model.seasonality.get(m).getLength();
					}
					if (this.model.ar != null)
						numParams += this.model.ar.getLength();
					if (this.model.ma != null)
						numParams += this.model.ma.getLength();

					// min_sse and min_sse_config hold the lowest BIC, not an SSE. AICc wins
					// whenever at least one candidate produced a non-NaN AICc.
					double bic = 0 + MathUtil.BIC(evalLength, sseloss, numParams);
					double aicc = 0 + MathUtil.AICc(evalLength, sseloss, numParams);
					if (!Double.isNaN(aicc))
						aiccCountWithDamping++;

					if (bic < min_sse) {
						min_sse = bic;
						min_sse_config = this.model.clone();
					}
					if (aicc < min_aicc) {
						min_aicc = aicc;
						min_aicc_config = this.model.clone();
					}
				}
			}

			// set this.model with the model parameters that provide the lowest AICc
			if (aiccCountWithDamping > 0 && min_aicc_config != null)
				this.model = min_aicc_config;
			else if (min_sse_config != null)
				this.model = min_sse_config;
			else
				throw new PMException("Could not find any best models");

			// The chosen model carries the lambda that was used to transform the training data,
			// which forecasting and updates rely on.
			this.model.boxcoxparameter = boxcoxparameter;
			this.isModelInitialized = true;
			return -this.model.totalSamples;
		} catch (Throwable thrown) {
			if (this.model == null)
				this.isModelInitialized = false;
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * evalLength <= 0 means the whole series. seasons is sorted in place so the largest is last.
	 * If the optimizer yields no result, the initial components are kept and NaN is returned, and
	 * trainModel then skips this candidate.
	 */
	private double fitModel(int[] seasons, double[] orig_data, double[] boxcox_data, boolean applyARMAErrors,
			int evalLength, double boxcoxparameter) throws PMException {
		if (seasons == null)
			throw new RuntimeException("need to first select #samples per season for each seasonal component");
		if (orig_data.length != boxcox_data.length)
			throw new RuntimeException("arrays must be the same length");
		if (evalLength <= 0)
			evalLength = orig_data.length;
		if (evalLength > orig_data.length)
			throw new RuntimeException("mseError is too large");

		BATSModelComponents initModel = new BATSModelComponents();
		initModel.boxcoxparameter = boxcoxparameter;
		initializeComponents(seasons, boxcox_data, initModel, applyARMAErrors);
		this.isModelInitialized = true;

		Arrays.sort(seasons);
		int numSeasons = seasons.length;
		int maxSeasonLength = seasons[seasons.length - 1];
		List searchSpaces = new ArrayList<>();
		searchSpaces.add(new DoubleSearchSpace("alpha", 0.001, 0.999, zoomedGridSteps));
		searchSpaces.add(new DoubleSearchSpace("beta", 0.001, 0.999, zoomedGridSteps));
		// Without seasonality the gamma1 range collapses to 0, so the grid does not vary it.
		if (maxSeasonLength > 1)
			searchSpaces.add(new DoubleSearchSpace("gamma1", 0.001, 0.999, zoomedGridSteps));
		else
			searchSpaces.add(new DoubleSearchSpace("gamma1", 0, 0, zoomedGridSteps));
		if (numSeasons > 1)
			searchSpaces.add(new DoubleSearchSpace("gamma2", 0.001, 0.999, zoomedGridSteps));

		final int mseTrainingErrorHorizon = evalLength;
		BatsScorer scorer = new BatsScorer(this, initModel, orig_data, boxcox_data, mseTrainingErrorHorizon, null);

		// use a zoomed grid to find the best parameters
		ParameterOptimizer bestNeighborSearcher = new ParameterOptimizer(zoomedGridZoomLevels,
				zoomedGridSearchResults);
		bestNeighborSearcher.optimize(scorer, searchSpaces);
		EvalResult bestResult = BatsScorer.getBestResult(scorer);
		double score = Double.NaN;
		if (bestResult != null) {
			this.model = bestResult.model;
			score = bestResult.sse;
		} else {
			this.model = initModel;
			score = Double.NaN;
		}
		return score;
	}

	/**
	 * Exhaustive fallback search. alpha and beta step from 0.001 while <= 0.999; with gridstep
	 * 0.05 that is 20 values each (0.001 to 0.951). Each seasonal gamma takes 20 values 0.001 +
	 * d*0.05. Two seasons therefore give 400 * 400 = 160000 runs over evalLength samples.
	 */
	private double gridSearchFit(int[] seasons, double[] orig_data, double[] boxcox_data, double gridstep,
			boolean applyARMAErrors, int evalLength, double boxcoxparameter) throws PMException {
		if (seasons == null)
			throw new RuntimeException("need to first select #samples per season for each seasonal component");
		if (orig_data.length != boxcox_data.length)
			throw new RuntimeException("arrays must be the same length");
		if (evalLength <= 0)
			evalLength = orig_data.length;
		if (evalLength > orig_data.length)
			throw new RuntimeException("mseError is too large");

		Arrays.sort(seasons);
		int maxSeasonLength = seasons[seasons.length - 1];
		double min_sse = Double.MAX_VALUE;
		BATSModelComponents initModel = new BATSModelComponents();
		initModel.boxcoxparameter = boxcoxparameter;
		initializeComponents(seasons, boxcox_data, initModel, applyARMAErrors);
		BATSModelComponents min_gridfit_config = null;

		double alpha = 0.001;
		this.isModelInitialized = true;

		while (alpha <= 0.999) {
			double beta = 0.001;
			while (beta <= 0.999) {
				double[] gridpoint = new double[seasons.length];
				// Without seasonality suffix_pow is 1 and gamma stays all zeros.
				int numSVs = (maxSeasonLength == 1) ? 0 : gridpoint.length;
				int suffix_pow = (int) Math.pow(20, numSVs);
				for (int i = 0; i < suffix_pow; i++) {
					// decode the grid index into one gamma step per season
					if (numSVs > 0) {
						int tmp = i;
						int[] digits = new int[gridpoint.length];
						for (int j = gridpoint.length - 1; j >= 0; j--) {
							// Splits i into base-20 digits, one per season. For example, i = 47
							// with two seasons gives digits {7, 2}, that is gammas 0.351 and
							// 0.101.
							digits[j] = tmp / (int) Math.pow(20, j);
							tmp = tmp % ((int) Math.pow(20, j));
						}
						for (int k = 0; k < gridpoint.length; k++)
							gridpoint[k] = (0.001) + (digits[k] * 0.05);
					}

					// Every grid point starts from the same cloned initial state.
					this.model = initModel.clone();
					this.model.alpha = alpha;
					this.model.beta = beta;
					this.model.gamma = gridpoint;

					// iterate through the grid search
					double sseloss = 0.0;
					for (int k = 0; k < evalLength; k++) {
						// predict next value, before model is updated during bats.update(y_t) step.
						double forecast = updateComponents(this.model, 0, false, false);
						double predicted = BoxCox.itransform(forecast, this.model.boxcoxparameter);
						sseloss += Math.pow((orig_data[k] - predicted), 2);
						updateComponents(this.model, boxcox_data[k], true, true);
					}

					if (sseloss < min_sse) {
						min_sse = sseloss;
						min_gridfit_config = this.model.clone();
					}
				}
				beta += gridstep;
			}
			alpha += gridstep;
		}

		this.model = min_gridfit_config;
		if (this.model == null)
			throw new PMException("Could not find best model");
		return min_sse;
	}

	/**
	 * Sets level, trend, seasonal buffers and optional ARMA histories on m. With fewer than two
	 * full cycles of the largest season it logs, returns -1 and leaves m unchanged. seasons is
	 * sorted in place.
	 */
	private int initializeComponents(int[] seasons, double[] transdata, BATSModelComponents m, boolean applyARMAErrors)
			throws PMException {
		Arrays.sort(seasons);
		int maxSeasonLength = seasons[seasons.length - 1];

		final int numCycles = transdata.length / maxSeasonLength;
		final int minNumCycles = 2;
		if (numCycles < minNumCycles) {
			PMLogger.logger.severe("number of initialization seasons provided (" + numCycles
					+ ") is less that the minimum required (" + minNumCycles + ")");
			return -1;
		}

		// Only whole cycles are used. For example, 500 samples with season 168 gives 2 cycles, n =
		// 336, and the last 164 samples are dropped.
		final int n = maxSeasonLength * numCycles;
		int dataStartPos = 0;
		InitializationVersion initialization = this.initializationVersion;

		double B_0 = 0;
		double S_0 = 0;
		double[] boxcoxdetrended = null;

		// Undefined and Version1 use the moving-average and least-squares path; Version2 uses
		// HWSAlgorithm.detrendV2.
		if (initialization.version <= InitializationVersion.Version1.version) {

			// exclude any left over datapoints to avoid bias at start
			final double[] extractedData = new double[n];
			System.arraycopy(transdata, dataStartPos, extractedData, 0, n);

			// use centralized moving filter
			final int mafilterSize = (maxSeasonLength & 1) == 0 ? maxSeasonLength + 1 : maxSeasonLength;
			final double[] mafilterCoeffs = CentralizedMAFilter.createCentralizedMAFilter(mafilterSize);
			final double[] filteredT_t = CentralizedMAFilter.applyCentralizedMAFilterNoNaN(extractedData,
					mafilterCoeffs);

			// fit data, using least squares, to get S_0 and B_0
			final OnlineLeastSquaresFitter lsqFit = new OnlineLeastSquaresFitter();
			for (int t = 0; t < filteredT_t.length; t++) {
				if (!Double.isNaN(filteredT_t[t]))
					lsqFit.updateModel(t, filteredT_t[t]);
			}
			S_0 = lsqFit.getIntercept();
			B_0 = lsqFit.getSlope();

			// calculate de-trended values
			boxcoxdetrended = new double[n];
			double updatedLSQ = S_0 + -filteredT_t.length * B_0;
			for (int i = 0; i < extractedData.length; i++) {
				double value = updatedLSQ;
				if (!Double.isNaN(filteredT_t[i]))
					value = extractedData[i] - value;
				else
					value = Double.NaN;

				boxcoxdetrended[i] = value;
				updatedLSQ += B_0;
			}
		} else {
			final int sp = maxSeasonLength;
			HWSAlgorithm$Detrended detrend = HWSAlgorithm.detrendV2(transdata, sp, false, false);
			boxcoxdetrended = detrend.detrended;
			S_0 = detrend.linearModel.getIntercept();
			B_0 = detrend.linearModel.getSlope();
		}

		List<CircularBuffer> seasonality = new ArrayList<CircularBuffer>();

		// derive seasonality...
		if (maxSeasonLength == 1) {
			CircularBuffer cb = new CircularBuffer(1, 0);
			seasonality.add(cb);
		} else {
			for (int s = 0; s < seasons.length; s++) {
				int sp = seasons[s];
				double[] seasonavgs = new double[sp];
				for (int i = 0; i < sp; i++) {
					int count = 0;
					double avgSum = 0;
					for (int j = i; j < boxcoxdetrended.length; j += sp) {
						if (isValid(boxcoxdetrended[j])) {
							count++;
							avgSum += boxcoxdetrended[j];
						}
					}
					// If a phase has no valid values this is 0/0 and yields NaN.
					seasonavgs[i] = avgSum / count;
				}
				// Subtracting the mean centers each season's offsets around zero.
				double seasonavg = MathUtil.average(seasonavgs, true);
				for (int k = 0; k < seasonavgs.length; k++)
					seasonavgs[k] -= seasonavg;

				CircularBuffer cb = new CircularBuffer(sp, 0);
				for (int i = 0; i < sp; i++) {
					// Slots are filled from index 1 to sp.
					cb.setValue(i + 1, seasonavgs[i]);
				}
				seasonality.add(cb.clone());

				// Seasons are fitted shortest first, each on what remains after subtracting the
				// earlier ones.
				double[] residual = new double[boxcoxdetrended.length];
				for (int i = 0; i < n; i++) {
					residual[i] = boxcoxdetrended[i] - seasonavgs[i % sp];
				}
				boxcoxdetrended = residual;
			}
		}

		// train the ARMA model
		RegularARMAAlgorithm arma = null;
		if (applyARMAErrors) {
			arma = new RegularARMAAlgorithm();
			arma.updateModel(boxcoxdetrended);
		}

		// ARMA histories and coefficients are assigned only when ARMA errors are fitted; otherwise
		// they keep m's existing values.
		m.totalSamples = 0;
		m.y_t = 0.0;
		m.level = S_0;
		m.trend = B_0;
		m.seasonality = seasonality;
		if (arma != null) {
			m.ar = arma.getARHistory();
			m.ma = arma.getMAHistory();
			m.arcoefficients = arma.getARCoefficients();
			m.macoefficients = arma.getMACoefficients();
		}
		return 0;
	}

	protected boolean isBoxCox() {
		return needBoxCox;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + (int) batsMinTrainingLen;
		result = prime * result + ((initializationVersion == null) ? 0 : initializationVersion.hashCode());
		result = prime * result + (isModelInitialized ? 1231 : 1237);
		result = prime * result + lambdaitr;
		long temp;
		temp = Double.doubleToLongBits(max_lambda);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(min_lambda);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((model == null) ? 0 : model.hashCode());
		result = prime * result + (needBoxCox ? 1231 : 1237);
		result = prime * result + Arrays.hashCode(userSpecifiedSamplesPerSeason);
		return result;
	}

	@Override
	public String toString() {
		return "BATSAlgorithm [model=" + model + ", isModelInitialized=" + isModelInitialized + ", needBoxCox="
				+ needBoxCox + ", batsMinTrainingLen=" + batsMinTrainingLen + ", userSpecifiedSamplesPerSeason="
				+ (userSpecifiedSamplesPerSeason != null
						? Arrays.toString(Arrays.copyOf(userSpecifiedSamplesPerSeason,
								Math.min(userSpecifiedSamplesPerSeason.length, 8)))
						: null)
				+ ", min_lambda=" + min_lambda + ", max_lambda=" + max_lambda + ", lambdaitr=" + lambdaitr
				+ ", initializationVersion=" + initializationVersion + "]";
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof BATSAlgorithm))
			return false;
		BATSAlgorithm other = (BATSAlgorithm) obj;
		if (batsMinTrainingLen != other.batsMinTrainingLen)
			return false;
		if (initializationVersion != other.initializationVersion)
			return false;
		if (isModelInitialized != other.isModelInitialized)
			return false;
		if (Double.doubleToLongBits(max_lambda) != Double.doubleToLongBits(other.max_lambda))
			return false;
		if (Double.doubleToLongBits(min_lambda) != Double.doubleToLongBits(other.min_lambda))
			return false;
		if (model == null) {
			if (other.model != null)
				return false;
		} else if (!model.equals(other.model))
			return false;
		if (needBoxCox != other.needBoxCox)
			return false;
		if (!Arrays.equals(userSpecifiedSamplesPerSeason, other.userSpecifiedSamplesPerSeason))
			return false;
		return true;
	}

	protected Object getInitializationVerion() {
		return initializationVersion;
	}

	protected int[] getSamplesPerSeason() {
		return userSpecifiedSamplesPerSeason;
	}

	/**
	 * Streams that carry no training error metric get MSE, not DEFAULT_TRAINING_ERROR_METRIC.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (this.trainingErrorMetric == null)
			this.trainingErrorMetric = ErrorMetric.MSE;
	}

	public static void main(String[] args) {
		int testingLength = 30;
		double[] srsTesting = new double[testingLength];
		int trimmedLength1 = 300;
		double[] srsTrimmed1 = new double[trimmedLength1];
		int trimmedLength2 = 600;
		double[] srsTrimmed2 = new double[trimmedLength2];
		PMUtilities.toCSV(new String[] { "w1", "w2", "w3" }, srsTesting, srsTrimmed1, srsTrimmed2);
	}

	public static ErrorMetric getTrainingErrorMetric(BATSAlgorithm algo) {
		return algo.trainingErrorMetric;
	}

	/**
	 * Public entry to the private single-step update, with the same arguments and result.
	 */
	public static double stepComponents(BATSModelComponents m, double boxcoxValue, boolean isValid, boolean shouldUpdate) {
		return BATSAlgorithm.updateComponents(m, boxcoxValue, isValid, shouldUpdate);
	}

	// rethrows any throwable, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The RuntimeException return type lets callers write "throw sneakyThrow(x)" so the
		// compiler treats that path as ending.
		throw (T) thrown;
	}

	public enum InitializationVersion {

		Undefined(0), Version1(1), Version2(2);

		int version;

		InitializationVersion(int v) {
			this.version = v;
		}

	}
}
