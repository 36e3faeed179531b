/*
 * Smoother whose weights are all equal, so each output is the plain mean of the non-NaN values the
 * filter reaches. The defaults are half-width 3 and no delay.
 */
package com.ibm.research.time_series.forecasting.transformation.smooth;

import com.ibm.research.time_series.forecasting.transformation.IParsableOnlineDataTransform;

/** Smoother with equal weights across the whole filter width. */

public class BoxFilter extends AbstractSmoother implements IParsableOnlineDataTransform {
	private static final long serialVersionUID = 5798170157982502558L;

	public BoxFilter() {
		this(3, false);
	}

	public BoxFilter(int halfwidth) {
		this(halfwidth, false);
	}

	public BoxFilter(int halfwidth, boolean delayed) {
		super(halfwidth,delayed);
	}
	
	@Override
	protected void fillFilter(double[] filter) {
		for(int i=0;i<filter.length;i++)
			filter[i]=1.0;
	}

	@Override
	public IParsableOnlineDataTransform initializeFromArguments(String args[]) {
		// The one-argument limit applies only to BoxFilter itself; subclasses get only the base
		// check of at least one argument.
		if (this.getClass() == BoxFilter.class)
			validateArgumentCount(args, 1, 1);
		return super.initializeFromArguments(args);
	}
}
