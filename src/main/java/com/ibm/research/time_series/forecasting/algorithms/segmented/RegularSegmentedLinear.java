/*
 * Forecasts a seasonal series with one linear regression model per seasonal position, where the
 * base class holds the models in algorithms and createRegularOnlineAlgorithm supplies each one as
 * a RegularLinear. The short constructors fill in defaults of one step, fill on, lagCount 2,
 * exampleBatchSize -1 and batchFrequency 1, then chain to one of the two full constructors, which
 * differ only in whether a season selector is passed. toString reports the fitted slope and
 * intercept of every model.
 */
package com.ibm.research.time_series.forecasting.algorithms.segmented;

import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.linear.RegularLinear;
import com.ibm.research.time_series.forecasting.util.IRegularSeasonSelector;

/**
 * This forecasting algorithm trains independent Linear regression models using
 * the examples in each seasonal position, and returns their forecasts and error.
 */
public class RegularSegmentedLinear extends AbstractRegularSegmentedAlgorithm implements IRegularOnlineAlgorithm {
	private static final long serialVersionUID = 6280822722602529122L;

	public RegularSegmentedLinear(final int steps, final boolean fill, final int seasonLength, final int lagCount, final int exampleBatchSize, final int batchFrequency) {
		super(steps, fill, 0, seasonLength, lagCount, exampleBatchSize, batchFrequency);
	}
	public RegularSegmentedLinear(final int steps, final boolean fill, final IRegularSeasonSelector seasonSelector, final int seasonLength, final int lagCount, final int exampleBatchSize, final int batchFrequency) {
		super(steps, fill, 0, seasonSelector, seasonLength, lagCount, exampleBatchSize, batchFrequency);
	}
	
	public RegularSegmentedLinear(final int seasonLength) {
		this(1, true, seasonLength, 2, -1, 1);
	}
	public RegularSegmentedLinear(final int steps, final boolean fill, final int seasonLength) {
		this(steps, fill, seasonLength, 2, -1, 1);
	}
	public RegularSegmentedLinear(final int seasonLength, final int lagCount) {
		this(1, true, seasonLength, lagCount, -1, 1);
	}
	public RegularSegmentedLinear(final int seasonLength, final int lagCount, final int exampleBatchSize) {
		this(1, true, seasonLength, lagCount, exampleBatchSize, 1);
	}
	public RegularSegmentedLinear(final int seasonLength, final int lagCount, final int exampleBatchSize, final int batchFrequency) {
		this(1, true, seasonLength, lagCount, exampleBatchSize, batchFrequency);
	}
	public RegularSegmentedLinear(final int steps, final boolean fill, final IRegularSeasonSelector seasonSelector, final int seasonLength) {
		this(steps,fill,seasonSelector, seasonLength, 2, -1, 1);
	}
	public RegularSegmentedLinear(final IRegularSeasonSelector seasonSelector, final int seasonLength, final int lagCount, final int exampleBatchSize, final int batchFrequency) {
		this(1,true,seasonSelector, seasonLength, lagCount, exampleBatchSize, batchFrequency);
	}


	@Override
	protected IRegularOnlineAlgorithm createRegularOnlineAlgorithm(final int position, final int steps, final int seasonLength, final boolean fill, final int exampleBatchSize) {

		// The position argument is ignored, so every seasonal position gets a linear model built
		// the same way; only the season length, fill flag, batch size and step count passed in
		// shape it.
		return new RegularLinear(seasonLength,fill,exampleBatchSize,steps);
	
	}

	@Override
	public String toString() {
		StringBuilder retval;
		(retval = new StringBuilder(this.getAlgorithmIdentifier())).append(" [");
		for(int i=0,len = getAlgorithmCount();i < len;i++) {
			final RegularLinear modeli;
			// The cast relies on each entry having come from createRegularOnlineAlgorithm above,
			// which always returns a RegularLinear.
			modeli = (RegularLinear) algorithms[i];
			// For example, a model with slope 2.0 and intercept 1.5 appends "(y=2.0*x + 1.5) ".
			retval.append("(y=" + modeli.getSlope() + "*x + " + modeli.getIntercept() + ") ");
		}
		retval.append(" ]");
		return retval.toString();
	}
}
