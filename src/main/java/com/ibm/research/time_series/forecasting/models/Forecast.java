package com.ibm.research.time_series.forecasting.models;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.timeseries.ITimeline;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;
import com.ibm.research.time_series.forecasting.timeseries.Timeseries;
import com.ibm.research.time_series.forecasting.transformation.IOnlineDataTransform;
import com.ibm.research.time_series.forecasting.util.MathUtil;

/**
 * A time series with estimated error values for the data points
 *
 */
public class Forecast extends Timeseries implements IForecast {

    private static final long serialVersionUID = 7965028595207711088L;
    
    /** The error estimates */
    protected final double[] errors;

    /**
     * Constructs a time series from specified timestamps and values
     * @param units time units that correspond to values in time array
     * @param times A 1-D array containing the timestamps
     * @param values A parallel array containing the values corresponding to the timestamps in time
     * @param errorEstimates Optional; a parallel array with estimates of error for the values or null if no error estimates exist
     */
    public Forecast(TimeUnits units, long[] times, double[] values, double[] errorEstimates) {
        super(units, times, values);
        // Error estimates are optional, but when given they must have one entry per value. The
        // check runs after the base series has been built.
        if(errorEstimates != null && values.length != errorEstimates.length) {
            throw new RuntimeException("error estimates array must be the same length as the values array");
        }
        // The caller's array is stored by reference here.
        errors = errorEstimates;
    }

    /**
     * Constructs a time series from specified timestamps and values
     * 
     * @param units time units that correspond to values in time array
     * @param times A 1-D array containing the timestamps
     * @param values A parallel array containing the values corresponding to the timestamps in time
     */
    public Forecast(TimeUnits units, long[] times, double[] values) {
        this(units, times, values, null);
    }

    /**
     * Constructs a time series from specified timestamps and values
     * @param timeline A timeline corresponding to the values
     * @param values A parallel array containing the values corresponding to the timestamps in time
     * @param errorEstimates Optional; a parallel array with estimates of error for the values or null if no error estimates exist
     */
    public Forecast(ITimeline timeline, double[] values, double[] errorEstimates) {
        this(timeline.getTimeUnits(), timeline.getTimeValues(), values, errorEstimates);
    }

    /**
     * Constructs a forecast in the specified units with empty contents
     * 
     * @param units time units that correspond to values in time array
     */
    public Forecast(TimeUnits units) {
        super(units);
        // An empty forecast carries no error estimates, so every bound is unbounded.
        errors = null;
    }

    @Override
    public IForecast grow(long startTime, long endTime, double defaultValue) {
        // The old start and end are captured before growing, so the existing errors can be placed
        // at their original times within the larger timeline.
        long oldStart = getStartTime(), oldEnd = getEndTime();
        double[] newVals;
        ITimeseries ts = super.grow(startTime, endTime, defaultValue);
        if(this.errors != null) {
            //fill in the error estimates for the new times with 0's
            newVals = inlayData(oldStart, oldEnd, errors, ts.getTimeline().getTimeValues(), 0.0);
        } else {
            // Without errors, the grown forecast also has none.
            newVals = null;
        }
        return new Forecast(ts.getTimeline(), ts.getValues(), newVals);
    }

    @Override
    public IForecast trim(long startTime, long endTime) {
        // The old timeline is needed to map each retained error onto its time in the trimmed
        // timeline.
        ITimeline oldTl = getTimeline();
        double[] newVals;
        ITimeseries ts = super.trim(startTime, endTime);
        if(this.errors != null) {
            newVals = extractData(oldTl, errors, ts.getTimeline());
        } else {
            newVals = null;
        }
        return new Forecast(ts.getTimeline(), ts.getValues(), newVals);
    }

    @Override
    public double[][] getBounds(double confidenceLevel) {
        // An empty forecast yields a zero-length array rather than null.
        if(isEmpty()) return new double[0][];
        double[][] bounds = new double[getValueCount()][];
        double v, e, ci, l, u;
        for(int i = 0 ; i < bounds.length ; i++) {
            v = values[i];
            e = errors == null ? Double.NaN : errors[i];
            // A missing error or a NaN value gives the interval (-infinity, +infinity), so such
            // points never fall outside the bounds.
            if(Double.isNaN(e) || Double.isNaN(v)) {
                l = Double.NEGATIVE_INFINITY;
                u = Double.POSITIVE_INFINITY;
            } else {
                // The interval is symmetric around the value. For example, v = 10 with ci = 2
                // gives bounds [8, 12].
                ci = MathUtil.confidenceInterval(e, confidenceLevel);
                l = v - ci;
                u = v + ci;
            }
            // Each row holds {lower, upper} for the value at the same index.
            bounds[i] = new double[] { l, u };
        }
        return bounds;
    }

    @Override
    public ITimeseries applyTransform(	IOnlineDataTransform transform)	throws PMException {
    	ITimeseries newValues = super.applyTransform(transform);
    	double[] newErrors = null;
    	if(this.errors == null) {
            newErrors = null;
    	}
    	else{
    		// The errors are wrapped in a series on this timeline so they pass through the same
    		// transform as the values.
    		newErrors = new Timeseries(this.getTimeline(), this.errors).applyTransform(transform).getValues();
    	}
    	// A Forecast is returned rather than a plain series, so the (transformed) error estimates
    	// are kept.
    	return new Forecast(newValues.getTimeline(), newValues.getValues(), newErrors);
    }

}
