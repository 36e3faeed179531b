/*
 * Time units from finest to coarsest; a Time at level n uses the unit at ordinal n - 1.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel.types;

public enum TimeType$Units {
	MILLIS,
	SECOND,
	MINUTE,
	HOUR,
	DAY,
	MONTH,
	YEAR,
	EVER
}
