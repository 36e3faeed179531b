/*
 * Holds a flat-line default: an interquartile range from 25.0 to 75.0, inclusive.
 */
package com.ibm.research.time_series.ml.anomaly_detection.flat_line;

import org.apache.commons.lang3.Range;

public final class FlatLineConstants$DefaultValue {
	static final Range<Double> INTERQUARTILE_RANGE;
	
	static {
		INTERQUARTILE_RANGE = Range.between(25.0, 75.0);
	}
}
