/*
 * A class with no members beyond the implicit default constructor.
 */
package com.ibm.research.time_series.core.utils.python;

public class PythonTSBuilder {
}
