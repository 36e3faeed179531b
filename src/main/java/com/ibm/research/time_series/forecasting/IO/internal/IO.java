/*
 * Holds the shared logger through which IO classes, such as the JDBC connection utility, write
 * messages.
 */
package com.ibm.research.time_series.forecasting.IO.internal;

import com.ibm.research.time_series.forecasting.util.PMLogger;

public class IO {
	public static final String packageName = "com.ibm.watson.pm.IO";
	public static final PMLogger logger = new PMLogger(packageName);
}
