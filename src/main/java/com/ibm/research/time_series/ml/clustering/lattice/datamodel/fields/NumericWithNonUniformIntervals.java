/*
 * Places a double into a bucket whose width depends on the level, with one width per level taken
 * from a Parameters object. encode always buckets the original value, which stays in value, so any
 * level can be reached from any other. The resulting instance is identified only by its bucket
 * bounds.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel.fields;

import com.ibm.research.time_series.ml.clustering.lattice.datamodel.types.IHierarchicalType;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.types.NumericWithNonUniformIntervalsType;

import java.io.Serializable;

public class NumericWithNonUniformIntervals extends AbstractHierarchicalField<Double>{

	private static final long serialVersionUID = -5993245981018564040L;
	
	private IHierarchicalType type;
	
	/** Makes it easier to parametrize this class. */
	public static class Parameters implements Serializable{
		/**
		 * NUM_LEVELS is taken from the array length, so intervals[i] is the bucket width for level
		 * i+1.
		 */
		public Parameters(double start, double end, int[] intervals){
			this.start = start; this.end = end; this.intervalLength = intervals;
			NUM_LEVELS = intervals.length;
		}
		double start;
		private double end;
		int[] intervalLength;
		int NUM_LEVELS;
		
		public double rangeSize(){
			// Counts both ends, as for an inclusive integer range.
			return end - start + 1;
		}
		private static final long serialVersionUID = -934714049429784793L;
		
	}
	private Parameters parameters;

	double currLower, currUpper;
	
	public NumericWithNonUniformIntervals(double value, double low, double hi, Parameters parameters){
		this(value, low, hi, parameters, START_LEVEL);
	}
	
	private NumericWithNonUniformIntervals(double value, double low, double hi, Parameters parameters, int level){
		super(value, level);
		this.currLower = low;
		this.currUpper = hi;
		this.parameters = parameters;
		this.type = new NumericWithNonUniformIntervalsType(this.parameters.NUM_LEVELS);
	}

	@Override
	public IHierarchicalType getFieldType() {
		return this.type;
	}

	@Override
	public IHierarchicalField<Double> encode(int level) {
		// level must lie in 1..intervals.length, or the array access throws.
		int intervalLen = this.parameters.intervalLength[level - 1];
		double startRange = parameters.start;
		
		// With start 0, widths {10,100} and value 237, level 2 gives placement 2 and bounds
		// [200,299], and level 1 gives [230,239]. floor puts values below start into lower
		// buckets: -5 with width 10 lands in [-10,-1].
		int currPlacement = (int)Math.floor((this.getCurrValue() - startRange)/intervalLen);
		double lower = startRange + currPlacement * intervalLen;
		double upper = lower + intervalLen - 1;
		
		return new NumericWithNonUniformIntervals(this.value, lower, upper, parameters, level);
	}
	
	@Override
	public boolean equals(Object obj){
		if (obj == null){
			return false;
		}
		if(this == obj){
			return true;
		}
		if( !(obj instanceof NumericWithNonUniformIntervals)){
			return false;
		}
		NumericWithNonUniformIntervals nwstObj = (NumericWithNonUniformIntervals)obj;
		// Only the bounds are compared, so different values in the same bucket are equal whatever
		// their level.
		if (this.currLower == nwstObj.currLower && this.currUpper == nwstObj.currUpper){
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode(){
		return Double.valueOf(this.currLower).hashCode() ^ Double.valueOf(this.currUpper).hashCode();
	}
	
	@Override
	public String toString() {
		return "[" + Double.toString(this.currLower) + "," + Double.toString(this.currUpper) + "]";
	}
}
