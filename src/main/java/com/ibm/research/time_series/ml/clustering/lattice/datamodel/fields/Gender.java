/*
 * Wraps a Sex value as a two-step hierarchy: level 1 keeps the value and any other level
 * generalizes it to UNKNOWN. Each encode builds a new Gender through the private constructor,
 * which also attaches the type from GenderType.getInstance().
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel.fields;

import com.ibm.research.time_series.ml.clustering.lattice.datamodel.types.GenderType;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.types.IHierarchicalType;

public class Gender extends AbstractHierarchicalField<Sex> {
	
	private static final long serialVersionUID = 1236409248580277712L;
	
	private IHierarchicalType type;
	
	public Gender(Sex sex){
		this(sex, START_LEVEL);
	}
	
	private Gender(Sex sex, int level){
		super(sex, level);
		this.type = GenderType.getInstance();
	}

	@Override
	public IHierarchicalType getFieldType() {
		return this.type;
	}

	@Override
	public Gender encode(int level) {
		// Any level other than 1, including 0 or a negative one, yields UNKNOWN. For example,
		// encode(2) on FEMALE gives UNKNOWN at level 2.
		switch(level){
		case 1:
			return new Gender(this.value, level);
		default:
			return new Gender(Sex.UNKNOWN, level);
		}
	}
	
	@Override
	public boolean equals(Object obj){
		if (obj == null){
			return false;
		}
		if(this == obj){
			return true;
		}
		if( !(obj instanceof Gender)){
			return false;
		}
		Gender gender = (Gender)obj;
		if (this.value.equals(gender.value) && this.currentLevel == gender.currentLevel ){
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return this.value.hashCode();
	}

}
