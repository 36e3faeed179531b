/*
 * Searches for the pair of discretization sizes that maximizes normalized mutual information
 * between two aligned double segments. Each x size b1 transforms the first series with sax over
 * xMin to xMax, each y size b2 does the same to the second series over yMin to yMax, and one
 * shared MutualInformation reducer scores the pair. The score is divided by log2 of the smaller
 * size, and the best score with its sizes is returned.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.transforms.reducers.math.containers.MutualInformationCriterionResult;
import com.ibm.research.time_series.transforms.transformers.math.MathTransformers;

class MutualInformationCriterion extends BinaryReducer<Double, Double, MutualInformationCriterionResult> {

	private static final long serialVersionUID = 6187665212946953338L;
	
	
	private double xMin;
	private double xMax;
	private int maxXBins;
	
	private double yMin;
	private double yMax;
	private int maxYBins;
	
	private double exp;
	
	public MutualInformationCriterion(double xMin, double xMax, int xmbins, double yMin, double yMax, int ymbins, double exp) {
		super();
		this.xMin = xMin;
		this.xMax = xMax;
		// Bin caps are raised to at least 2, the smallest size the search tries.
		this.maxXBins = Math.max(xmbins, 2);
		this.yMin = yMin;
		this.yMax = yMax;
		this.maxYBins = Math.max(ymbins, 2);
		this.exp = exp;
	}

	public MutualInformationCriterion(double xMin, double xMax, int xmbins, double yMin, double yMax, int ymbins) {
		// Uses 0.6 as the growth exponent when none is given.
		this(xMin, xMax, xmbins, yMin, yMax, ymbins, 0.6);

	}
	
	
	@Override
	public MutualInformationCriterionResult reduceSegment(Segment<Double> segment1, Segment<Double> segment2) {
		if (segment1.size() != segment2.size()) {
			throw new TSRuntimeException("Time series are unaligned", new IllegalArgumentException());
		}

		TimeSeries ts1 = segment1.toTimeSeries();
		TimeSeries ts2 = segment2.toTimeSeries();
		
		// Caps b1 + b2 at ceil(n^exp); for n = 100 and exp = 0.6 that is ceil(15.85) = 16.
		int binsUpperBound = (int) Math.ceil(Math.pow(segment1.size(), exp));
		
		
		double relMax = -1;
		int bestBinsX = -1;
		int bestBinsY = -1;
		
		MutualInformation<Integer, Integer> m = new MutualInformation<>();
		
		for (int b1 = 2; b1 <= Math.min(maxXBins, binsUpperBound); b1++) {
			TimeSeries tmp = ts1.transform(MathTransformers.sax(xMin, xMax, b1));
			for (int b2 = 2; b2 <= maxYBins && (b1 + b2) <= binsUpperBound; b2++) {
				
				double mi = (double) tmp.reduce(ts2.transform(MathTransformers.sax(yMin, yMax, b2)), m);
				double bound = Math.min(b1, b2);
				// Mutual information between symbols of min(b1, b2) kinds is at most log2 of that
				// count, so dividing by it keeps larger bin counts from winning just by having
				// more symbols.
				double relmi = mi / (Math.log(bound)/Math.log(2));
				
				if (relmi > relMax) {
					relMax = relmi;
					bestBinsX = b1;
					bestBinsY = b2;
				}
			}
		}
		
		// If no pair fits the bound, as when n = 3 gives a bound of 2, the result keeps the
		// initial -1 score and sizes.
		return new MutualInformationCriterionResult(relMax, bestBinsX, bestBinsY);
	}

}
