/*
 * Values held by Gender; encode gives UNKNOWN at any level except 1.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel.fields;

public enum Sex {

	MALE, FEMALE, UNKNOWN
	
}
