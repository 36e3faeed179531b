/*
 * Checked exception for time-series failures, with a message and optionally a cause.
 */
package com.ibm.research.time_series.core.exceptions;

public class TSException extends Exception {
	private static final long serialVersionUID = 4361254317394755546L;

	public TSException(String message) {
		super(message);
	}

	public TSException(String message, Throwable cause) {
		super(message, cause);
	}
}
