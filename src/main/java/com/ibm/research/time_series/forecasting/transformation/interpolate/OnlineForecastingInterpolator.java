package com.ibm.research.time_series.forecasting.transformation.interpolate;

import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.transformation.TransformedData;

import java.util.ArrayList;
import java.util.List;

/**
 * An interpolator that uses any forecasting model (including online models)
 * to fill in NaN values with forecast values.
 * <p>
 * Note this uses a model's {@link IForecastingModel#forecastAt(long)} function
 * which provides a forecast for the given time. Note that models whose state
 * is NOT being updated by the implementing program as data comes in will NOT
 * learn this way
 */
public class OnlineForecastingInterpolator extends AbstractInterpolator implements IOnlineInterpolator {

	private static final long serialVersionUID = 2616060894815131132L;
	private final IForecastingModel model;
	private List<Long> initialNaNTimes = null;

	/**
	 * Constructs an interpolator for the given model
	 * 
	 * @param model
	 *            - the model to use which defines the model type and its
	 *            training level
	 */
	public OnlineForecastingInterpolator(IForecastingModel model) {
		this.model = model;
	}

	@Override
	public TransformedData transform(long time, double value) {
		TransformedData rv;
		if (Double.isNaN(value)) {
			// An uninitialized model is never asked for a forecast. A forecast can itself be NaN.
			if (model.isInitialized()) {
				value = model.forecastAt(time);
			}

			if (Double.isNaN(value)) {
				// nothing to forecast this value, so keep buffering until we
				// get a real value
				if (initialNaNTimes == null) {
					initialNaNTimes = new ArrayList<Long>();
				}
				// Times with no usable value are buffered, and null is returned until a real or
				// forecast value arrives.
				initialNaNTimes.add(time);
				rv = null;
				return rv;
			}

		}

		// Every buffered time is back-filled with the first usable value. NaN at 1 and 2, then 9
		// at 3, returns (1,9), (2,9) and (3,9).
		if (initialNaNTimes != null) {
			// all buffered NaN times get the current value
			long[] ts = new long[initialNaNTimes.size() + 1];
			double[] ds = new double[ts.length];

			for (int i = 0; i < initialNaNTimes.size(); i++) {
				ts[i] = initialNaNTimes.get(i);
				ds[i] = value;
			}
			// set last timestamp and value
			ts[ts.length - 1] = time;
			ds[ts.length - 1] = value;
			rv = new TransformedData(ts, ds);
			// the buffered times have now been flushed
			initialNaNTimes = null;

		} else {
			// returning current value w/o interpolation
			rv = new TransformedData(time, value);
		}
		return rv;
	}

	@Override
	public void reset() {
		// Buffered NaN times are dropped without being emitted. The model is left untouched.
		initialNaNTimes = null;
	}

	@Override
	public OnlineForecastingInterpolator clone() {
		OnlineForecastingInterpolator result = (OnlineForecastingInterpolator) super.clone();
		// the model is shared with the clone
		if (initialNaNTimes != null) {
			// Buffered times are copied so the clone's pending list is independent.
			result.initialNaNTimes = new ArrayList<Long>();
			result.initialNaNTimes.addAll(initialNaNTimes);
		}
		return result;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((initialNaNTimes == null) ? 0 : initialNaNTimes.hashCode());
		result = prime * result + ((model == null) ? 0 : model.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof OnlineForecastingInterpolator))
			return false;
		OnlineForecastingInterpolator other = (OnlineForecastingInterpolator) obj;
		if (initialNaNTimes == null) {
			if (other.initialNaNTimes != null)
				return false;
		} else if (!initialNaNTimes.equals(other.initialNaNTimes))
			return false;
		if (model == null) {
			if (other.model != null)
				return false;
		} else if (!model.equals(other.model))
			return false;
		return true;
	}

}
