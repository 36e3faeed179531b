/*
 * Carries the time zone that Time uses for conversion, truncation and printing.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel.fields;

import java.util.TimeZone;

public class Time$Parameters {
				TimeZone timeZone;
				public Time$Parameters(TimeZone timeZone) {
								this.timeZone = timeZone;
				}
}
