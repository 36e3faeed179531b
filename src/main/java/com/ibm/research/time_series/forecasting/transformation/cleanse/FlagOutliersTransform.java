package com.ibm.research.time_series.forecasting.transformation.cleanse;

import com.ibm.research.time_series.forecasting.transformation.AbstractParsableDataTransform;
import com.ibm.research.time_series.forecasting.transformation.IParsableOnlineDataTransform;
import com.ibm.research.time_series.forecasting.transformation.TransformedData;
import com.ibm.research.time_series.forecasting.util.OnlineStats;

/**
 * Flags data outliers (values more than some N*standard deviations from the
 * mean, for a default value of 3*sigma) as {@link Double#NaN} to be dealt with
 * by downstream filters or flagged as needing interpolation
 */
public class FlagOutliersTransform extends AbstractParsableDataTransform implements IParsableOnlineDataTransform {

	private static final long serialVersionUID = -8545891425872354959L;
	public static final String ID = "FlagOutliers";

	protected double numberOfSigma;
	protected OnlineStats stats = new OnlineStats();

	public FlagOutliersTransform() {
		// The default band is mean plus or minus 3 standard deviations.
		this(3);
	}

	public FlagOutliersTransform(double numberOfSigma) {
		this.numberOfSigma = numberOfSigma;
	}

	@Override
	public String getParseID() {
		return ID;
	}

	@Override
	public String[] getInitializationArguments() {
		return new String[] { Double.toString(numberOfSigma) };
	}

	@Override
	public IParsableOnlineDataTransform initializeFromArguments(String[] args) {
		// Only this exact class insists on exactly one argument. Subclasses may append their own
		// arguments after numberOfSigma.
		if (getClass() == FlagOutliersTransform.class) {
			validateArgumentCount(args, 1, 1);
			numberOfSigma = parseDouble(args[0]);
		} else {
			// else this is a sub-class that adds to argument list, so try and
			// correctly initialize from available arguments
			if (args.length > 0)
				numberOfSigma = parseDouble(args[0]);
		}
		return this;
	}

	@Override
	public void reset() {
		stats.reset();
	}

	@Override
	public TransformedData transform(long time, double value) {
		// The first two samples always pass, because the variance is not used until more than one
		// sample has been seen.
		if (stats.getSampleCount() > 1) {
			// With mean 10, variance 4 and 3 sigma, the band is [4, 16]. A value of 17 becomes
			// NaN, while 4 and 16 are kept.
			double std = Math.sqrt(stats.getVariance()) * numberOfSigma;
			double min = stats.getMean() - std;
			double max = stats.getMean() + std;
			if (value < min || value > max) {
				value = Double.NaN;
			}
		}
		// outliers are passed to the stats as NaN rather than with their
		// original value, so huge outliers do not skew the mean and std
		stats.addSample(value);
		return new TransformedData(time, value);
	}

	/**
	 * Indicates the only thing to do to "untransform" an outlier is to do
	 * nothing
	 * 
	 * @param time
	 * @param value
	 * @return value, unchanged
	 */
	@Override
	public double untransform(long time, double value) {
		return value;
	}

}
