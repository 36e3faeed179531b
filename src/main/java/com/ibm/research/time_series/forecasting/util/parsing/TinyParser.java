package com.ibm.research.time_series.forecasting.util.parsing;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds instances of T from text specifications, using factories looked up by name in the
 * registry.
 */
public class TinyParser<T, E extends Exception> {

	public TinyParser(BuilderRegistry<T, E> registry) {
		this.registry = registry;
	}

	protected BuilderRegistry<T, E> registry;

	public static final char INSTANCE_SEPARATOR = ':';
	public static final char ARG_SEPARATOR = ',';
	public static final char BEGIN_ARG_LIST = '(';
	public static final char END_ARG_LIST = ')';

	/**
	 * Parse the supplied string as a sequence of instances of T. A T-instance can be specified using the following
	 * syntax:
	 * <ul>
	 * <li><code>name</code></li>: the algorithm with the specified name and without any parameters, or</li>
	 * <li><code>name(param1,param2,...)</code>: the algorithm with the specified name and with the specified
	 * parameters</li>
	 * </ul>
	 * Whitespaces between all parameters, algorithm names and their parameters are allowed and ignored.
	 * <p>
	 * Multiple instances are chained via <code>:</code>:
	 * <ul>
	 * <li><code>expr1 : expr2 :...</code>: the various expressions seperated by :</li>
	 * </ul>
	 * 
	 * @param specification
	 *            the specification as described above
	 * @return the instances modeled by the supplied string
	 * @throws E
	 *             on error during parsing
	 */
	@SuppressWarnings("unchecked")
	public List<T> parseInstances(String specification) {
		try {
			specification = specification.trim();
			// The separator is escaped because split takes a regex. Every ':' splits, including
			// one inside an argument list. Trailing empty pieces are dropped.
			String[] instanceStrings = specification.split("\\" + INSTANCE_SEPARATOR);
			List<T> instances = new ArrayList<>(instanceStrings.length);
			if(instanceStrings == null || instanceStrings.length == 1) {
				T instance = parseInstance(specification);
				if (instance == null) {
					throw new ParseException("Could not parse/instantiate specification " + specification);
				} else {
					instances.add(instance);
				}
			} else {
				for (int i = 0; i < instanceStrings.length; i++) {
					T instance = parseInstance(instanceStrings[i]);
					if (instance == null) {
						throw new ParseException("Could not parse/instantiate specification " + instanceStrings[i]);
					} else {
						instances.add(instance);
					}
				}
			}
			return instances;
		} catch (Throwable e) {
			// Parse failures propagate unchanged rather than wrapped.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Parse the supplied string as a new instance of T. A T-instance can be specified using the following syntax:
	 * <ul>
	 * <li><code>name</code></li>: the algorithm with the specified name and without any parameters, or</li>
	 * <li><code>name(param1,param2,...)</code>: the algorithm with the specified name and with the specified
	 * parameters</li>
	 * </ul>
	 * Whitespaces between all parameters, algorithm names and their parameters are allowed and ignored.
	 * <p>
	 * In the first case, <code>initializeFromArguments</code> will be called with <code>null</code>. In the second case,
	 * <code>param1,param2,...</code> will be tokenized.
	 * 
	 * @param specification
	 *            the specification as described above
	 * @return the instance modeled by the supplied string
	 * @throws E
	 *             on error during parsing
	 */
	@SuppressWarnings("unchecked")
	private T parseInstance(String specification) {
		try {
			// a single instance specification
			// check for opening (
			int indexOfLeftBrace = specification.indexOf(BEGIN_ARG_LIST);
			String nameString;
			String argumentString;
			if (indexOfLeftBrace < 0) {
				// no (
				nameString = specification.trim();
				argumentString = null;
			} else {
				nameString = specification.substring(0, indexOfLeftBrace).trim();
				int indexOfRightBrace = specification.lastIndexOf(END_ARG_LIST);
				if (indexOfRightBrace < 0) {
					throw new ParseException("Missing parameter list closure character '" + END_ARG_LIST + "'");
				} else {
					argumentString = specification.substring(indexOfLeftBrace + 1, indexOfRightBrace).trim();
					if (argumentString.length() == 0) {
						// "name()" or a blank list is treated like "name": the factory receives
						// null.
						argumentString = null;
					}
				}
			}
			try {
				IParsableInstanceFactory<T, E> builder = registry.newInstance(nameString);
				if (builder == null) {
					throw new ParseException("Unrecognized name: " + nameString);
				} else {
					return (T) buildInstance(builder, argumentString);
				}
			} catch (Exception e) {
				// A ParseException passes through as is. Anything else is wrapped with the name
				// that failed.
				if (e instanceof ParseException) {
					throw (E) (ParseException) e;
				} else {
					throw new ParseException("Could not create instance for name " + nameString + ": "
							+ e.getLocalizedMessage(), e);
				}
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	private static Object buildInstance(IParsableInstanceFactory<?, ?> factory, String argumentString) {
		// now tokenize
		String[] args;
		if (argumentString == null) {
			args = null;
		} else {
			List<String> argList = new ArrayList<>();
			int startpos = 0;

			// we need to make sure that commas in parameter lists are neglected
			int nestedBrackets = 0;
			for (int i = 0; i < argumentString.length(); i++) {
				char c = argumentString.charAt(i);
				if (c == '(') {
					nestedBrackets++;
				} else if (c == ')') {
					nestedBrackets--;
				} else if (c == ',' && nestedBrackets == 0) {
					argList.add(argumentString.substring(startpos, i).trim());
					startpos = i + 1;
				}
			}
			// last argument
			argList.add(argumentString.substring(startpos, argumentString.length()).trim());
			args = argList.toArray(new String[argList.size()]);
		}
		return factory.initializeFromArguments(args);
	}

	// rethrows any throwable without having to declare it
	@SuppressWarnings("unchecked")
	private static <X extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws X {
		throw (X) thrown;
	}

}
