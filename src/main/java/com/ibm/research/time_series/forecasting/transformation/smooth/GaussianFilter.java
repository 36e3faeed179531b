package com.ibm.research.time_series.forecasting.transformation.smooth;

import com.ibm.research.time_series.forecasting.transformation.IParsableOnlineDataTransform;

/** Smoother with Gaussian weights centred on the middle of the filter. */

public class GaussianFilter extends AbstractSmoother implements IParsableOnlineDataTransform {
	private static final long serialVersionUID = -7809474161518019747L;

	public GaussianFilter() {
		this(5);
	}
	
	public GaussianFilter(int halfwidth) {
		this(halfwidth, false);
	}

	public GaussianFilter(int halfwidth, boolean delayed) {
		super(halfwidth,delayed);
	}
	
	@Override
	protected void fillFilter(double[] filter) {
		int psi_0 = halfWidth;
		// Sigma is halfWidth/3. Example: halfWidth 6 gives sigma 2 and varsqr 8, so the weights
		// are exp(-(i-6)^2/8) with 1.0 at the centre.
		double varsqr = 2.0 * (halfWidth / 3.0) * (halfWidth / 3.0);
		for (int i = 0; i < filter.length; i++) {
			filter[i] = Math.pow(Math.E, -(i - psi_0) * (i - psi_0) / varsqr);
		}
	}
	
	@Override
	public IParsableOnlineDataTransform initializeFromArguments(String args[]) {
		// Only GaussianFilter itself is limited to one argument; subclasses may validate more.
		if (this.getClass() == GaussianFilter.class)
			validateArgumentCount(args, 1, 1);
		return super.initializeFromArguments(args);
	}

}
