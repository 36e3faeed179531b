/*
 * An interface with no members, usable only as a type.
 */
package com.ibm.research.time_series.core.utils.python;

public interface PythonDummyPrediction {
}
