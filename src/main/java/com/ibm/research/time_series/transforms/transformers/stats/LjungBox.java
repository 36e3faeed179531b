/*
 * Computes a Ljung-Box style Q statistic over time windows that slide from start while the window
 * start is not past end. For each window it correlates the window with copies of the series
 * shifted forward by lag·period, for lags 1..numLags. It sums r²/(window − lag·period), scales the
 * sum by window·(window+2), and emits one LjungBoxTest stamped at the window start. getWindow,
 * getStep and clone expose or rebuild the same settings.
 */
package com.ibm.research.time_series.transforms.transformers.stats;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.transforms.reducers.math.MathReducers;
import com.ibm.research.time_series.transforms.transformers.stats.ljung_box.LjungBoxTest;

class LjungBox extends UnaryTransform<Double, LjungBoxTest>
{
	private static final long serialVersionUID = -885718923623980502L;
	private long window;
	private long step;
	private int numLags;
	/**
	 * Time offset per lag; lag n compares the window with the range n·period later.
	 */
	private long period;
	
	LjungBox(long window, long step, int numLags, long period)
	{
		this.window = window;
		this.step = step;
		this.numLags = numLags;
		this.period = period;
	}
	
	@Override
	public ObservationCollection<LjungBoxTest> evaluate(long start, long end, boolean isSparse)
	{
		TSBuilder builder = Observations.newBuilder();
		
		long currStart = start;
		// Window bounds are inclusive, so window ticks span currStart..currStart+window−1.
		long currEnd = start + (window - 1);
		
		// Only the window start is bounded by end, so the last window and the shifted ranges may
		// reach past end.
		while (currStart <= end)
		{
			double ret = 0;
			
			// Lags start at 1; lag 0 would compare the window with itself.
			for (int lag = 1; lag <= numLags; lag++)
			{
				BoundTimeSeries<Double> x = getTimeSeries().materialize(currStart, currEnd, isSparse);
				BoundTimeSeries<Double> y = getTimeSeries().materialize(currStart + lag * period, currEnd + lag * period, isSparse);
				
				TimeSeries<Double> xx = TimeSeries.fromObservations(x);
				TimeSeries<Double> yy = TimeSeries.fromObservations(y);

				double r = xx.reduce(yy, MathReducers.correlation());
				
				ret += Math.pow(r, 2) / (window - lag * period);
			}
			// Example: window 10, period 1, numLags 2 gives Q = 10·12·(r1²/9 + r2²/8); the cast
			// makes the product floating point.
			ret *= (double) window * (window + 2);
			
			builder.add(new Observation(currStart, new LjungBoxTest(ret)));
			
			currStart += step;
			currEnd = currStart + (window - 1);
		}
		
		return builder.result();
	}

	@Override
	public long getWindow()
	{
		return window;
	}
	
	@Override
	public long getStep()
	{
		return step;
	}

	@Override
	public Object clone()
	{
		// Builds a new instance from the four settings.
		return new LjungBox(window, step, numLags, period);
	}
}
