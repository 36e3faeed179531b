package com.ibm.research.time_series.forecasting.util.parsing;

/**
 * An interface for all classes that create instances from parsed arguments.
 */
public interface IParsableInstanceFactory<T, E extends Exception> {

	/**
	 * Get the identification string of this instance that is used during parsing.
	 * 
	 * @return the id for parsing
	 */
	String getParseID();

	/**
	 * Create a new instance and initialize it with the supplied arguments
	 * 
	 * @param args
	 *            the arguments required to initialize the parameters of this instance.
	 *            <ul>
	 *            <li>If not arguments are specified, this is null</li>
	 *            <li>If arguments are specified but are explicitly empty, this is an empty string (the array will
	 *            contain an empty string)</li>
	 *            <li>If arguments are specified, this is a non empty array, each index identifies an argument and is
	 *            withing the supplied string but stripped from whitespaces</li>
	 *            </ul>
	 * @return a new instance
	 * @throws ParseException
	 *             if an error occurs during instance creation and parsing of the parameters
	 */
	T initializeFromArguments(String[] args);

}
