package com.ibm.research.time_series.forecasting.models;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.IOnlineAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;
import com.ibm.research.time_series.forecasting.timeseries.RegularTimeline;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;
import com.ibm.research.time_series.forecasting.transformation.IOnlineDataTransform;
import com.ibm.research.time_series.forecasting.transformation.IReversibleDataTransform;
import com.ibm.research.time_series.forecasting.transformation.TransformedData;
import com.ibm.research.time_series.forecasting.transformation.interpolate.IOnlineInterpolator;
import com.ibm.research.time_series.forecasting.transformation.interpolate.OnlineAveragingInterpolator;
import com.ibm.research.time_series.forecasting.transformation.interpolate.OnlineRegularizingTransform;
import com.ibm.research.time_series.forecasting.util.LibraryInitializer;
import com.ibm.research.time_series.forecasting.util.MathUtil;
import com.ibm.research.time_series.forecasting.util.PMLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * A Forecasting model wrapping an online forecasting algorithm, with an optional interpolator.
 * It also has the option of using a reversible data transformation method.
 *
 */
public class ForecastingModel implements IForecastingModel {

	private static final long serialVersionUID = 7011233166915168818L;
	
	// The interpolator that is used to interpolate non-regular time-series to create regular time-series
	protected final IOnlineInterpolator interpolator;
	private OnlineRegularizingTransform regularizingTransform;
	
	// The main forecasting algorithm
	protected final IForecastingAlgorithm algorithm;
	
	// The reversible data transformation method
	protected final IReversibleDataTransform transform;
	
	// first time updated by the model in 'real' time
	protected long firstTime = -1l;
	
	// last time updated by the model in 'real' time
	protected long lastTime = -1l;
	
	// Last Y value
	protected double lastY = Double.NaN;
	
	// Interval of regular data, or -1 if not yet known
	protected long regularInterval = -1l;

	// Assumed time units, whether times need to be converted
	protected TimeUnits timeUnits = TimeUnits.Undefined;;
	
	// internal information
	protected final boolean isRegularAlgorithm;
	private long errorHorizonLengthMsec;
	
	// If true, the regular interval has not been specified
	protected final boolean autoDetermineInterval;

	private boolean initializedAfterOneUpdate = false;
	
	/**
	 * The same -1 sentinel marks unset times and an unknown interval.
	 */
	protected static final int UNINITIALIZED = -1;

	static {
		LibraryInitializer.Initialize();
	}

	/**
	 * Create a ForecastingModel with an algorithm and no interpolator or data transformation method
	 *
	 * @param algorithm
	 */
	public ForecastingModel(IForecastingAlgorithm algorithm) {
		this(algorithm, null, null, -1l, TimeUnits.Undefined, 0l);
	}

	/**
	 * Create a ForecastingModel with a reversible transform method, but no interpolator.
	 *
	 * @param algorithm
	 * @param transform
	 */
	public ForecastingModel(IForecastingAlgorithm algorithm, IReversibleDataTransform transform) {
		this(algorithm, null, transform, -1l, TimeUnits.Undefined, 0l);
	}

	/**
	 * Create a ForecastingModel with a specific algorithm and interpolator, but no
	 * reversible data transformation method.
	 *
	 * @param algorithm
	 * @param interpolator
	 */
	public ForecastingModel(IForecastingAlgorithm algorithm, IOnlineInterpolator interpolator) {
		this(algorithm, interpolator, null, -1l, TimeUnits.Undefined, 0l);
	}


	/**
	 * Create a ForecastingModel with a specific algorithm, interpolator and reversible data
	 * transformation method.
	 *
	 * @param algorithm
	 * @param interpolator
	 * @param transform
	 */
	public ForecastingModel(IForecastingAlgorithm algorithm, IOnlineInterpolator interpolator,
							IReversibleDataTransform transform) {
		this(algorithm, interpolator, transform, -1l, TimeUnits.Undefined, 0l);
	}
		
	
	/**
	 * Create a ForecastingModel with a specific algorithm, an optional interpolator,
	 * and an optional data transformation method.
	 *
	 * @param algorithm
	 * @param interpolator
	 * @param transform
	 * @param regularInterval: Whether to force the time-series to be regular.  Use -1l if it should be inferred.
	 * @param timeUnits
	 * @param errorHorizonLengthMsec: Minimum forecastable interval in milliseconds.  Use 0 if not set
	 */
	public ForecastingModel(IForecastingAlgorithm algorithm, IOnlineInterpolator interpolator,
							IReversibleDataTransform transform, long regularInterval,
							TimeUnits timeUnits, long errorHorizonLengthMsec) {

		if (algorithm == null) {
			throw new IllegalArgumentException("algorithm must not be null");
		}
		
		// Only these two algorithm kinds are supported. isRegularAlgorithm selects the regular
		// path everywhere it is checked.
		if (!(algorithm instanceof IOnlineAlgorithm) && !(algorithm instanceof IRegularOnlineAlgorithm)) {
			throw new IllegalArgumentException("algorithm provided must be an instance of " 
								+ IOnlineAlgorithm.class.getSimpleName()+ " or " + IRegularOnlineAlgorithm.class.getSimpleName());
		}
		this.algorithm = algorithm;

		this.transform = transform;
		this.timeUnits = timeUnits;
		this.interpolator = interpolator;
		
		// An OnlineForecastingInterpolator keeps a reference back to its model, so one instance
		// can serve only one model. It is reset before binding.
		if (interpolator != null && interpolator instanceof OnlineForecastingInterpolator) {
			OnlineForecastingInterpolator forecastingInterpolator = (OnlineForecastingInterpolator)interpolator;
			if (forecastingInterpolator.model != null) {
				throw new RuntimeException("Model can only be set once");
			}
			forecastingInterpolator.reset();
			forecastingInterpolator.model = this;
		}
		
		isRegularAlgorithm = algorithm instanceof IRegularOnlineAlgorithm;
		if (errorHorizonLengthMsec < 0l) {
			throw new IllegalArgumentException("Error horizon length must be non-negative");
		}
		this.errorHorizonLengthMsec = errorHorizonLengthMsec;

		// Any non-positive interval, not just -1, switches on auto-detection.
		if (regularInterval > 0l) {
			autoDetermineInterval = false;
			this.regularInterval = regularInterval;
		} else {
			autoDetermineInterval = true;
			this.regularInterval = UNINITIALIZED;
		}
		
		// The regularizer is built here only when the caller fixed the interval; otherwise
		// updateModel builds it.
		if (isRegularAlgorithm && !autoDetermineInterval) {
			this.regularizingTransform = createRegularizingTransform(regularInterval, interpolator);
		}

		// Skipped for a regular algorithm whose interval is still unknown; line 399 applies it
		// once the interval is inferred. The inner check relies on a non-positive interval always
		// meaning auto-detection.
		if (errorHorizonLengthMsec > 0l) {
			if (isRegularAlgorithm && regularInterval <= 0l) {
				if (!autoDetermineInterval) {
					throw new RuntimeException("Internal inconsistency");
				}
			} else {
				applyErrorHorizon();
			}
		}
	}
	
	@Deprecated
	public ForecastingModel(IForecastingAlgorithm algorithm, IReversibleDataTransform transform, TimeUnits timeUnits, long firstTime,
			long lastTime, long interval) {
		// A positive interval here fixes the interval, so auto-detection is off for these models.
		this(algorithm, null, transform, interval, timeUnits, 0l);

		// The algorithm must already hold state, since the model is seeded with firstTime and
		// lastTime instead of updates.
		if (!algorithm.isInitialized()) {
			throw new IllegalArgumentException("Algorithm must be initialized");
		}
		
		if (firstTime <= -1l) {
			throw new IllegalArgumentException("start value must be positive");
		}
		
		if (lastTime <= -1l) {
			throw new IllegalArgumentException("end value must be positive");
		}
		
		if (lastTime <= firstTime) {
			throw new IllegalArgumentException("start must be larger than end");
		}
		
		// I can't throw interval too large or too small without
		// knowing whether this is a regular or irregular algorithm
		if (interval <= 0l) {
			throw new IllegalArgumentException("interval must be positive and non-zero");
		}
		
		this.firstTime = firstTime;
		this.lastTime = lastTime;

	}

	@Deprecated
	public ForecastingModel(IForecastingAlgorithm algorithm, IReversibleDataTransform transform, long firstTime,
			long lastTime, long interval) {
		this(algorithm, null, transform, interval, TimeUnits.Undefined, 0l);
		
		if (!algorithm.isInitialized()) {
			throw new IllegalArgumentException("Algorithm must be initialized");
		}
		
		if (firstTime <= -1l) {
			throw new IllegalArgumentException("start value must be positive");
		}
		
		if (lastTime <= -1l) {
			throw new IllegalArgumentException("end value must be positive");
		}
		
		if (lastTime <= firstTime) {
			throw new IllegalArgumentException("start must be larger than end");
		}
		
		// I can't throw interval too large or too small without
		// knowing whether this is a regular or irregular algorithm
		if (interval <= 0l) {
			throw new IllegalArgumentException("interval must be positive and non-zero");
		}
		
		this.firstTime = firstTime;
		this.lastTime = lastTime;
	}

	@Override
	public TimeUnits getTimeUnits() {
		return this.timeUnits;
	}


	@Override
	public IForecastingAlgorithm getAlgorithm() {
		return this.algorithm;
	}

	@Override
	public String getModelIdentifier() {

		// TODO: Make this generate a
		// unique ID for the set of parameters
		// for this algorithm
		String modelName = algorithm.getAlgorithmIdentifier();
		
		if (transform != null) {
			modelName += ":" + transform.getTransformerName();
		}
		
		if (interpolator != null) {
			modelName += ":" + interpolator.getClass().getSimpleName();
		}
			
		return modelName;
	}

	@Override
	/**
	 * Get the forecast for a sub-range of this model, one value per <em>interval</em> from
	 * <em>start</em> to <em>end</em>.
	 * 
	 * @param start
	 * @param end
	 * @param interval
	 * @return
	 */
	public IForecast forecastAt(long start, long end, long interval) {
		
		if (!isInitialized()) {
			throw new IllegalStateException("Model is not initialized");
		}
		
		if (end < start) {
			throw new IllegalArgumentException("to value("+end+") is less than from value("+start+").");
		}
		
		if (interval <= 0l) {
			throw new IllegalArgumentException("interval must be positive");
		}
		
		TimeUnits units = getTimeUnits();
		RegularTimeline timeline = new RegularTimeline(units, start, end, interval);
		int n = timeline.getValueCount();
		
		double[] forecastData = new double[n];
		
		double[] errors = null;
		
		// The first forecast time must be strictly after the last update.
		long timeTillNextUpdate = start - getLastTimeUpdated();
		if (timeTillNextUpdate <= 0l) {
			throw new IllegalArgumentException("Requesting a forecast "+-timeTillNextUpdate + "  "
												+ units.toString() + " before last update");
		}

		long timeOfFirstForecast = start;
		for (int i = 0; i < n; i++) {
			forecastData[i] = forecastAt(timeOfFirstForecast);
			
			// The errors array is allocated on the first non-NaN error and stays null if all are
			// NaN. Slots whose error is NaN keep 0.
			double error = errorAt(timeOfFirstForecast);
			if (!Double.isNaN(error)) {
				if (errors == null) {
					errors = new double[n];
				}
				errors[i] = error;
			}
			timeOfFirstForecast += interval;
		}
		
		return new Forecast(timeline, forecastData, errors);
	}

	@Override
	public long getInitialTimeUpdated() {
		return firstTime;
	}

	@Override
	public long getLastTimeUpdated() {
		return lastTime;
	}


	@Override
	public long getAverageInterval() {
		// Returns -1 until there are at least two samples spanning some time. For example, first
		// 0, last 90 and 4 samples give 30.
		if (lastTime == UNINITIALIZED || lastTime == firstTime || algorithm.getSampleCount() <= 1) {
			return UNINITIALIZED;
		}
		
		return (lastTime - firstTime) / (algorithm.getSampleCount() - 1);
	}
	
	
	@Override
	public void updateModel(ITimeseries series) throws PMException {
		
		if (series == null) {
			throw new IllegalArgumentException("series cannot be null");
		}
		
		long[] times = series.getTimeline().getTimeValues();
		double[] ts = series.getValues();
		TimeUnits units = series.getTimeUnits();
		for (int i = 0; i < times.length; i++) {
			updateModel(units, times[i], ts[i]);
		}
	}

	@Override
	public void updateModel(TimeUnits units, long time, double value) throws PMException {
		
		if (units == null) {
			throw new NullPointerException("time units cannot be null");
		}
		
		// The first update fixes the model's time units; later updates in other units are
		// converted to them. resetModel clears the units again.
		if (timeUnits == TimeUnits.Undefined) {
			timeUnits = units;
		} else {
			if (!timeUnits.equals(units)) {
				time = TimeUnits.convert(time, units, timeUnits);
			}
		}
		
		if (isInitialized()) {
			// Times must be strictly increasing once initialized. Before that, no ordering is
			// enforced.
			if (time <= lastTime) {
				throw new PMException("Time is before last update time.");
			}
		} else {
			// Infer the regular interval from the values seen so far
			if (autoDetermineInterval && lastTime != UNINITIALIZED) {
				if (lastTime == firstTime) {
					regularInterval = time - lastTime;
				} else {
					regularInterval = getAverageInterval();
				}
				if (regularInterval <= 0l) {
					throw new PMException("interval between 1st and 2nd values must be positive and non-zero");
				}
				// This is the deferred error horizon for a regular algorithm. Converting the
				// horizon to a count of intervals needs regularInterval, so it cannot run before
				// this point.
				applyErrorHorizon();
				
				// A regular algorithm without a fixed interval gets its regularizer only once the
				// interval is known. Points before this went to the algorithm raw. The regularizer
				// is seeded with the previous point so spacing continues from it. A null result
				// resets it, so it starts afresh with the current point.
				if (isRegularAlgorithm && regularizingTransform == null) {
					regularizingTransform = createRegularizingTransform(regularInterval, interpolator);
					TransformedData regularized = regularizingTransform.transform(lastTime, lastY);
					if (regularized == null) {
						regularizingTransform.reset();
					}
				}
			}
		}
		
		TransformedData d = new TransformedData(time, value);
		
		if (!isRegularAlgorithm) {
			// Non-regular algorithm: optionally interpolate the values
			if (interpolator != null) {
				d = transformSeries(interpolator, d.times, d.values);
			}
			
		} else { // Regular case
			if (regularInterval != UNINITIALIZED) {
				if (regularizingTransform == null) {
					throw new RuntimeException("The regularizer should have been created by this point.");
				}
				d = regularizingTransform.transform(d.times, d.values);
			}
		}

		if (d != null && transform != null) {
			d = transformSeries(transform, d.times, d.values);
		}
		
		// Nothing produced by the transforms yet
		if (d == null) {
			return;
		}
		
		long[] times = d.times;
		double[] values = d.values;
		
		if (algorithm instanceof IRegularOnlineAlgorithm) {
			((IRegularOnlineAlgorithm)algorithm).updateModel(values);
			
		} else if (algorithm instanceof IOnlineAlgorithm) {
			((IOnlineAlgorithm)algorithm).updateModel(times, values);
			
		} else {
			throw new RuntimeException("Unexpected algorithm type");
		}
		
		// If the algorithm is already initialized after its first update, applyErrorHorizon will
		// only log a warning from now on.
		if (firstTime == UNINITIALIZED) {
			if (algorithm.isInitialized()) {
				initializedAfterOneUpdate = true;
			} 
			// These times come out of the transforms, not the raw input, so firstTime and lastTime
			// follow the regularized or interpolated timeline.
			firstTime = times[0];
		}
		lastTime = times[times.length - 1];
		lastY = values[values.length - 1];
	}

	
	
	private static OnlineRegularizingTransform createRegularizingTransform(long interval, IOnlineInterpolator interpolator) {
		if (interval <= 0l) {
			throw new RuntimeException("Unexpected non-positive interval");
		}
		
		// A regularizer always needs an interpolator, so this default is used when none was given.
		if (interpolator == null) {
			interpolator = new OnlineAveragingInterpolator(1, 0);
		}
		
		return new OnlineRegularizingTransform(interval, interpolator);
	}

	
	private void applyErrorHorizon() {
		if (errorHorizonLengthMsec <= 0) {
			return;
		}
		
		if (initializedAfterOneUpdate) {
			PMLogger.logger.warning("Algorithm " + algorithm.getClass().getName()
											+ " initialized after 1 update and " +
											" so now we can not set the error horizon.");
			return;
		}
		
		boolean successful = false;
		if (algorithm instanceof IOnlineAlgorithm) {
			// The horizon is converted from milliseconds into the model's time units.
			long errorHorizonNs = TimeUnits.convert(errorHorizonLengthMsec, TimeUnits.MilliSeconds, timeUnits);
			successful = ((IOnlineAlgorithm)algorithm).setMinimumErrorHorizonLength(errorHorizonNs);
		} else if (algorithm instanceof IRegularOnlineAlgorithm) {
			// For a regular algorithm the horizon is expressed as a whole number of intervals, at
			// least 1.
			int errorHorizonIntervals = countIntervals(TimeUnits.MilliSeconds, errorHorizonLengthMsec);
			successful = ((IRegularOnlineAlgorithm)algorithm).setMinimumErrorHorizonLength(errorHorizonIntervals);
		}
		
		if (!successful) {
			PMLogger.logger.warning("Could not set error horizon on algorithm " + algorithm.getClass().getName());
		}
	}

	
	/**
	 * Run multiple data values through a transform transformer
	 * 
	 * @param transformer
	 * @param x
	 * @param y
	 * @return: The transformed x and y
	 * @throws PMException
	 */
	private static TransformedData transformSeries(IOnlineDataTransform transformer, long[] x, double[] y) throws PMException {

		TransformedData newValues;
	
		// Multi-valued case
		if (x.length > 1) {
			
			List<Long> tX = new ArrayList<Long>();
			List<Double> tY = new ArrayList<Double>();

			for (int i = 0; i < x.length; i++) {
				TransformedData d = transformer.transform(x[i], y[i]);
				if (d != null) {
					for (int j = 0; j < d.times.length; j++) {
						tX.add(d.times[j]);
						tY.add(d.values[j]);
					}
				}
			}
			
			if (tX.size() == 0) {
				return null;
			}
			
			long[] tX1 = new long[tX.size()];
			double[] tY1 = new double[tY.size()];

			for (int i = 0; i < tX.size(); i++) {
				tX1[i] = tX.get(i);
				tY1[i] = tY.get(i);
			}
			
			newValues = new TransformedData(tX1, tY1);

		} else {
			// Callers pass at least one value. A single value returns the transform's own result,
			// which may be null.
			newValues = transformer.transform(x[0], y[0]);
		}

		return newValues;
	}
	


	@Override
	public double forecastAt(long time) {
		if(!isInitialized()) {
			throw new IllegalStateException("model not initialized");
		}
		
		double forecast;
		
		if (algorithm instanceof IOnlineAlgorithm) {
			forecast = ((IOnlineAlgorithm)algorithm).forecastAt(time);
			
		} else if (algorithm instanceof IRegularOnlineAlgorithm) {
			int intervalsFromLast = countIntervalsSinceLastUpdate(time);
			forecast = ((IRegularOnlineAlgorithm)algorithm).forecastAhead(intervalsFromLast);
		
		} else {
			throw new RuntimeException("Unexpected algorithm type");
		}

		// The transform is undone at the forecast time, so the result is in the caller's value
		// space.
		if (transform != null) {
			forecast = transform.untransform(time, forecast);
		}
		
		return forecast;
	}


	@Override
	public double errorAt(long time) {
		if(!isInitialized()) {
			throw new IllegalStateException("model not initialized");
		}
		
		double error;
		if (algorithm instanceof IOnlineAlgorithm) {
			error = ((IOnlineAlgorithm)algorithm).errorAt(time);
		
		} else if (algorithm instanceof IRegularOnlineAlgorithm) {
			int forecastStep = countIntervalsSinceLastUpdate(time);
			error = ((IRegularOnlineAlgorithm)algorithm).errorAhead(forecastStep);

		} else {
			throw new RuntimeException("Unexpected algorithm type");
		}
		
		// The error is passed through the same untransform as the forecast.
		if (transform != null) {
			error = transform.untransform(time, error);
		}
		
		return error;
	}

	
	@Override
	public double[] boundsAt(long time, double ciPercent) {
		
		double[] bounds;
		
		// In the online case forecastAt throws if the model is not initialized.
		if (algorithm instanceof IOnlineAlgorithm) {
			double error = ((IOnlineAlgorithm)algorithm).errorAt(time);
			double ci = MathUtil.confidenceInterval(error, ciPercent);
			double forecast = forecastAt(time);
			bounds = new double[]{forecast - ci, forecast + ci};
			
		} else if (algorithm instanceof IRegularOnlineAlgorithm) {
			// An uninitialized regular model reports unbounded limits instead of throwing.
			bounds = (isInitialized()) ? ((IRegularOnlineAlgorithm)algorithm).boundsAhead(countIntervalsSinceLastUpdate(time), ciPercent) 
										: new double[]{Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY};

		} else {
			throw new RuntimeException("Unexpected algorithm type");
		}
		
		// Each bound is untransformed separately, so both are in the caller's value space.
		if (transform != null) {
			for (int i = 0; i < bounds.length; i++) {
				bounds[i] = transform.untransform(time, bounds[i]);
			}
		}
		return bounds;
	}
	

	private int countIntervals(TimeUnits units, long amount) {

		if (units != timeUnits) {
			amount =  TimeUnits.convert(amount, units, timeUnits);
		}
		
		// The division truncates toward zero, and the result is at least 1. With an interval of
		// 10, an amount of 25 gives 2, and amounts of 0, 5 or -7 all give 1.
		int intervalsFromLast = (int)(amount / regularInterval);
		if (intervalsFromLast <= 0) {
			return 1;
		}
		
		return intervalsFromLast;
	}

	
	private int countIntervalsSinceLastUpdate(long time) {

		long timeTillOptTime = time - lastTime;

		return countIntervals(timeUnits, timeTillOptTime);
	}
	
	
	/**
	 * @return The interpolator associated with this model, or null if there isn't one
	 */
	public IOnlineInterpolator getInterpolator() {
		return interpolator;
	}

	/**
	 * @return The data transformation method or null if there isn't one
	 */
	public IOnlineDataTransform getDataTransformer() {
		return this.transform;
	}
	
	/**
	 * Reset the model, effectively undoing all past model updates
	 */
	@Override
	public void resetModel() {
		this.firstTime = UNINITIALIZED;
		this.lastTime = UNINITIALIZED;
		// A fixed interval survives reset; an inferred one is re-inferred from the next updates.
		if (autoDetermineInterval) {
			this.regularInterval = UNINITIALIZED;
		}
		this.lastY = Double.NaN;
		this.timeUnits = TimeUnits.Undefined;
		if (algorithm != null) {
			algorithm.resetModel();
		}
		if (transform != null) {
			transform.reset();
		}
		if (interpolator != null) {
			interpolator.reset();
		}
		if (regularizingTransform != null) {
			// An inferred-interval regularizer is dropped and rebuilt once the interval is known
			// again. A fixed one is only reset.
			if (autoDetermineInterval) {
				regularizingTransform = null;
			} else {
				regularizingTransform.reset();
			}
		}
		initializedAfterOneUpdate = false;
	}
	
	public String toString() {
		String s;
		s = "Forecasting Model\n";
		if (algorithm != null) {
			s += "  Algorithm: " + algorithm.toString();
		}
		if (transform != null) {
			s += "  Transform : " + transform.toString();
		}
		return s;
	}
	
	
	@Override
	public boolean isInitialized() {
		// Also requires a known interval, so an auto-interval model needs at least two updates
		// first.
		return algorithm != null && algorithm.isInitialized() && regularInterval != UNINITIALIZED;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Includes update state such as times and lastY, so the hash changes as the model is
		// updated.
		result = prime * result + ((algorithm == null) ? 0 : algorithm.hashCode());
		result = prime * result + (autoDetermineInterval ? 1231 : 1237);
		result = prime * result + (int) (errorHorizonLengthMsec ^ (errorHorizonLengthMsec >>> 32));
		result = prime * result + (int) (firstTime ^ (firstTime >>> 32));
		result = prime * result + (initializedAfterOneUpdate ? 1231 : 1237);
		result = prime * result + ((interpolator == null) ? 0 : interpolator.hashCode());
		result = prime * result + (isRegularAlgorithm ? 1231 : 1237);
		result = prime * result + (int) (lastTime ^ (lastTime >>> 32));
		long temp;
		temp = Double.doubleToLongBits(lastY);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + (int) (regularInterval ^ (regularInterval >>> 32));
		result = prime * result + ((regularizingTransform == null) ? 0 : regularizingTransform.hashCode());
		result = prime * result + ((timeUnits == null) ? 0 : timeUnits.hashCode());
		result = prime * result + ((transform == null) ? 0 : transform.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ForecastingModel))
			return false;
		ForecastingModel other = (ForecastingModel) obj;
		if (algorithm == null) {
			if (other.algorithm != null)
				return false;
		} else if (!algorithm.equals(other.algorithm))
			return false;
		if (autoDetermineInterval != other.autoDetermineInterval)
			return false;
		if (errorHorizonLengthMsec != other.errorHorizonLengthMsec)
			return false;
		if (firstTime != other.firstTime)
			return false;
		if (initializedAfterOneUpdate != other.initializedAfterOneUpdate)
			return false;
		if (interpolator == null) {
			if (other.interpolator != null)
				return false;
		} else if (!interpolator.equals(other.interpolator))
			return false;
		if (isRegularAlgorithm != other.isRegularAlgorithm)
			return false;
		if (lastTime != other.lastTime)
			return false;
		if (Double.doubleToLongBits(lastY) != Double.doubleToLongBits(other.lastY))
			return false;
		if (regularInterval != other.regularInterval)
			return false;
		if (regularizingTransform == null) {
			if (other.regularizingTransform != null)
				return false;
		} else if (!regularizingTransform.equals(other.regularizingTransform))
			return false;
		if (timeUnits != other.timeUnits)
			return false;
		if (transform == null) {
			if (other.transform != null)
				return false;
		} else if (!transform.equals(other.transform))
			return false;
		return true;
	}

	@Override
	public boolean setMinimumErrorHorizonLength(long errorHorizonLengthMsec) {
		// TODO: Allow this as long as some small amount of data has been initialized
		if (isInitialized()) {
			throw new IllegalStateException("Can not set the error horizon while the model is initialized.");
		}
		
		// Stored without validation. It reaches the algorithm through applyErrorHorizon,
		// called here for a fixed interval or later when an interval is inferred.
		this.errorHorizonLengthMsec = errorHorizonLengthMsec;
		if (!autoDetermineInterval) {
			applyErrorHorizon();
		}
		return true;
	}

	@Override
	public long getErrorHorizonLength() {
		// Negative stored values are reported as 0.
		if (errorHorizonLengthMsec <= 0l) {
			return 0l;
		}
		return errorHorizonLengthMsec;
	}
}
