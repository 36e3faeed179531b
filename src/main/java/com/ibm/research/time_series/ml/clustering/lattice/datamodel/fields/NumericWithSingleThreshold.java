/*
 * Generalizes an integer held as a string into either its exact text or one side of a threshold. A
 * new instance starts at level 1 with the raw text. Encoding to a higher level replaces the text
 * with ">t" or "<=t" at level 2 and with "*" beyond that, and the threshold is carried into every
 * new instance.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel.fields;

import com.ibm.research.time_series.ml.clustering.lattice.datamodel.types.IHierarchicalType;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.types.NumericWithSingleThresholdType;

/**
 * This class implements the hierarchical structure using a threshold.
 * For example, if the orig_value is "100", threshold is 50, and the level is 2,
 * the encoding will be ">50".
 */
public class NumericWithSingleThreshold extends AbstractHierarchicalField<String> {

	private static final long serialVersionUID = 878958108643493536L;
	
	/** The threshold separating the two ranges. */
	private int threshold;
	
	private IHierarchicalType type;

	public NumericWithSingleThreshold(String orig, int threshold){
		this(orig, threshold, START_LEVEL);
	}
	
	private NumericWithSingleThreshold(String orig, int threshold, int level){		
		super(orig, level);
		this.threshold = threshold;
		this.type = NumericWithSingleThresholdType.getInstance();
	}

	@Override
	public IHierarchicalType getFieldType() {
		return this.type;
	}

	@Override
	public IHierarchicalField<String> encode(int level) {
		// A target below the current level keeps the current text and level, so coarsened values
		// are never refined back.
		if (level >= this.currentLevel){
			if(level == this.currentLevel){
				return new NumericWithSingleThreshold(this.value, this.threshold, level);
			}
			else{			
				String value = "*";
				switch (level){
				case 1:
					// always *
					break;
				case 2:
					// Reached only when coarsening up to level 2, so the text must still be the
					// raw integer, and non-numeric text makes parseInt throw. With threshold 50,
					// the text "50" gives "<=50".
					int comp = Integer.parseInt(this.value);
					if(comp > this.threshold){
						value = ">" + Integer.toString(this.threshold);
					}
					else{ // less than or equal
						value = "<=" + Integer.toString(this.threshold);
					}
					break;				
				}
				return new NumericWithSingleThreshold(value, this.threshold, level);
			}
		}
		else{
			// request for applying encoding at a lower level
			return new NumericWithSingleThreshold(this.value, this.threshold, this.currentLevel);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null){
			return false;
		}
		if(this == obj){
			return true;
		}
		if( !(obj instanceof NumericWithSingleThreshold)){
			return false;
		}
		NumericWithSingleThreshold thresholdObj = (NumericWithSingleThreshold)obj;
		
		// The text is compared ignoring case, together with the level.
		if (this.value.compareToIgnoreCase(thresholdObj.value) == 0 && this.currentLevel == thresholdObj.currentLevel){
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.value.hashCode();
	}

}
