package com.ibm.research.time_series.ml.clustering.lattice.datamodel.fields;

/**
 * Base class for hierarchical fields that hold a value together with its current level in the hierarchy.
 */
public abstract class AbstractHierarchicalField<T> implements IHierarchicalField<T>{
	
	private static final long serialVersionUID = 2535361356002759618L;

	protected T value;
	
	protected int currentLevel;
	
	/**
	 * Subclasses treat level 1 as the most detailed encoding and higher numbers as coarser ones.
	 */
	protected final static int START_LEVEL = 1;

	/**
	 * Subclasses may overwrite value and currentLevel after this call.
	 */
	protected AbstractHierarchicalField(T value, int currentLevel){
		this.value = value;
		this.currentLevel = currentLevel;
	}
	
	@Override
	public int getCurrLevel() {
		return currentLevel;
	}
	
	@Override
	public T getCurrValue(){
		return this.value;
	}
}
