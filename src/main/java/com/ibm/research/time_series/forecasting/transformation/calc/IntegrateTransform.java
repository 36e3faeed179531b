package com.ibm.research.time_series.forecasting.transformation.calc;

import com.ibm.research.time_series.forecasting.transformation.AbstractDataTransform;
import com.ibm.research.time_series.forecasting.transformation.IOnlineDataTransform;
import com.ibm.research.time_series.forecasting.transformation.TransformedData;

/**
 * Attempts to approximate the Riemann integral using the trapezoidal rule
 * <p>
 * Transform( t, x ) == Integral[ f(t') * Dt ], over value range [start_t, t]
 * (where t' is uniformly sampled across Dt, and f(t) can be approximated by
 * interpolating between values v(t_{n-1} and v(t_n)
 * <p>
 * Basically, this applies the trapezoidal rule to the previous value and the
 * current value (and their times) and adds the result to the accumulated
 * integral, so we get a fit of the area under the curve, interpolating between
 * time values as needed
 * <p>
 * Note the reverse of this is the {@link DifferenceTransform}
 */
public class IntegrateTransform extends AbstractDataTransform implements IOnlineDataTransform {

	private static final long serialVersionUID = -8032661622096637693L;
	private final boolean scaleByTime;
	private double integral = 0.0;
	/**
	 * -1 marks "no previous sample". This is why negative input times are rejected below.
	 */
	private long lastTime = -1L;
	private double lastValue;

	/**
	 * Constructs an IntegrateTransform transform
	 * 
	 * @param scaleByTime
	 *            - if <code>true</code>, indicates that the value should be
	 *            multiplied by time elapsed between seen values (rather than
	 *            summing n values simply by their uniform offset in index)
	 */
	public IntegrateTransform(boolean scaleByTime) {
		this.scaleByTime = scaleByTime;
	}

	@Override
	public TransformedData transform(long currentTime, double currentValue) {
		// disallow negative timestamps, so we can use negative times as magics
		// in some places
		if (currentTime < 0) {
			throw new IllegalArgumentException("time value must be non-negative");
		}
		// The first sample after construction or reset adds nothing, so its output is 0.0.
		if (lastTime >= 0) {
			// add the "trapezoid" under the curve since the last state
			double avg = (lastValue + currentValue) / 2.0;
			if (scaleByTime) {
				// Values 2 and 4 at times 10 and 13 add (2+4)/2*3 = 9. Without scaling they add 3.
				avg *= (currentTime - lastTime);
			}
			integral += avg;
		}
		lastTime = currentTime;
		lastValue = currentValue;
		return new TransformedData(currentTime, integral);
	}

	@Override
	public void reset() {
		integral = 0.0;
		// lastValue is left as is. It is not read again until a new sample has set lastTime.
		lastTime = -1L;
	}

}
