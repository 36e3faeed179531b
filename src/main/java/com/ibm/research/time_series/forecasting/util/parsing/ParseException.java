package com.ibm.research.time_series.forecasting.util.parsing;

/**
 * Thrown when a specification can not be parsed or its instance can not be created.
 */
public class ParseException extends RuntimeException {
	private static final long serialVersionUID = 4218535213484466531L;

	public ParseException(String message) {
		super(message);
	}

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
