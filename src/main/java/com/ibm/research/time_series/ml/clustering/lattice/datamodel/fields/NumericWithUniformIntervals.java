package com.ibm.research.time_series.ml.clustering.lattice.datamodel.fields;

import com.ibm.research.time_series.ml.clustering.lattice.datamodel.types.IHierarchicalType;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.types.NumericWithUniformIntervalsType;

import java.io.Serializable;

/**
 * This class implements the hierarchy based on uniform intervals that divides the domain of numbers.
 */
public class NumericWithUniformIntervals extends AbstractHierarchicalField<Integer> {

	private static final long serialVersionUID = -5993245981018564040L;
	
	private IHierarchicalType type;

	public double RANGE_SIZE;

	public static class Parameters implements Serializable{
		private static final long serialVersionUID = 3745949472867427595L;

		public Parameters(int RANGE_START, int RANGE_END, double base){
			this.start = RANGE_START; this.end = RANGE_END; this.base = base;
			// numLevels = ceil(log_base(end - start)), e.g. range 0..100 with base 2 gives
			// ceil(6.64) = 7.
			this.numLevels = (int)Math.ceil(Math.log((end - start))/Math.log(base));
		}
		
		/** Set the base to be small enough so that it doesn't go over "numLevels" number of levels. */
		public Parameters(int RANGE_START, int RANGE_END, int numLevels){
			this.start = RANGE_START; this.end = RANGE_END; this.numLevels = numLevels;
			// The inverse of the other constructor: range 0..1000 with 3 levels gives a base of
			// about 10.
			base = Math.pow((end - start), 1.0/numLevels);
		}
		
		/** Compute the size of each interval, given the base number and number of levels. */
		public double step(int level){
			// Interval width at a level: start 0, end 1000, base 10, level 2 gives 10.0.
			return (end - start)/Math.pow(base, level);
		}
		
		public double rangeSize(){
			return end - start + 1;
		}
		
		private int start, end;
		double base;
		int numLevels;
	}
	private Parameters parameters;

	public NumericWithUniformIntervals(Integer orig, Parameters parameters){
		this(orig, parameters, START_LEVEL);
	}
	
	private NumericWithUniformIntervals(Integer orig, Parameters parameters, int level){
		super(orig, level);
		this.parameters = parameters;
		this.type = new NumericWithUniformIntervalsType(this.parameters.numLevels);
	}

	@Override
	public IHierarchicalType getFieldType() {
		return this.type;
	}

	@Override
	public IHierarchicalField<Integer> encode(int level) {
		// get the larger number of levels
		int extra_levels = Math.max(level - this.currentLevel, 0);
		// For example 537 with base 10 moved from level 1 to 3 gives floor(537/100) = 5; floor
		// sends negatives down, so -5 moved one level gives -1.
		int code_val = (int) Math.floor(((double)this.value)/(Math.pow(parameters.base, extra_levels)));
		
		return new NumericWithUniformIntervals(code_val, parameters, level);
	}
	
	@Override
	public boolean equals(Object obj){
		if (obj == null){
			return false;
		}
		if(this == obj){
			return true;
		}
		if( !(obj instanceof NumericWithUniformIntervals)){
			return false;
		}
		NumericWithUniformIntervals uiObj = (NumericWithUniformIntervals)obj;
		if (this.value.equals(uiObj.value) && this.currentLevel == uiObj.currentLevel){
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode(){
		return this.value.hashCode();
	}
}
