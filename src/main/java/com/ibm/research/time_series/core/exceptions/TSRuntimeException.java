/*
 * Unchecked counterpart with a message and optional cause; Utils.inferInputStream throws it when a
 * file cannot be opened.
 */
package com.ibm.research.time_series.core.exceptions;

public class TSRuntimeException extends RuntimeException {
	private static final long serialVersionUID = -1962398315316574541L;

	public TSRuntimeException(String message) {
		super(message);
	}

	public TSRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
