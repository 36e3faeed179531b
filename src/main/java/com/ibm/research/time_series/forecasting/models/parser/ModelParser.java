package com.ibm.research.time_series.forecasting.models.parser;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.parser.AlgorithmParser;
import com.ibm.research.time_series.forecasting.models.ForecastingModel;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;
import com.ibm.research.time_series.forecasting.transformation.IParsableOnlineDataTransform;
import com.ibm.research.time_series.forecasting.transformation.parser.TransformParser;
import com.ibm.research.time_series.forecasting.util.PMLogger;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import unnamed.ParserCounters;

/**
 * Forecasting model parser.
 * 
 */
public class ModelParser {

	/**
	 * Model specification separator for splitting different ffields
	 */
	public static final String SPEC_SEPARATOR = "|";
	
	/**
	 * Timeline prefix in model specification
	 */
	public static final String TIMELINE_PREFIX = "@";
	
	/**
	 * Static singleton instance
	 */
	public static final ModelParser INSTANCE = new ModelParser( AlgorithmParser.INSTANCE, TransformParser.INSTANCE );

	
	/**
	 * Algorithm specification parser.
	 */
	protected AlgorithmParser algorithmParser = null;

	
	/**
	 * Transform specification parser.
	 */
	protected TransformParser transformParser = null;

	
	/**
	 * Construct with various parsers.
	 * 
	 * @param algorithmParser algorithm specification parser to use
	 * @param transformParser transform specification parser to use
	 */
	protected ModelParser( AlgorithmParser algorithmParser, TransformParser transformParser ) {
		this.algorithmParser = algorithmParser;
		this.transformParser = transformParser;
	}

	/**
	 * Parse specification and get model.
	 * 
	 * @param modelSpec model string specification.
	 * @return model.
	 */
	public IForecastingModel parse( String modelSpec ) {
		return parse( modelSpec, TimeUnits.Undefined );
	}
	
	
	/**
	 * Parse specification and get model.
	 * 
	 * @param modelSpec regular model string specification.
	 * @param timeUnits model time units.  NB: must not be TimeUnits.Undefined if the given algorithm specifcation is not regular.
	 * @return model.
	 */
	public IForecastingModel parse( String modelSpec, TimeUnits timeUnits ) {
		// Any failure, including the checked PMException thrown below, leaves through sneakyThrow
		// unwrapped. Callers therefore see the original exception type, with no throws clause
		// needed.
		try {
			// first see if this is just the algorithm spec (original format)
			String algorithmSpec = null;
			String transformSpec = null;
			ParserCounters parserCounters = null;
			// indexOf matches the separator as a whole string, but StringTokenizer below treats
			// each of its characters as a delimiter. The two agree only while SPEC_SEPARATOR is a
			// single character.
			int separatorIndex = modelSpec.indexOf(SPEC_SEPARATOR);
			
			if ( separatorIndex < 0) {
				// just the algorithm
				try {
					// Exceptions from the older format are swallowed, so a spec it cannot read
					// falls through to the current parsers.
					IForecastingModel oldModel = com.ibm.research.time_series.forecasting.models.parser.internal.ModelParser.parseModel(modelSpec, timeUnits, null);
					if (oldModel != null) {
						return oldModel;
					}
				} catch (Exception e) {
					// ok. not an old format, lets go on.
				}
				algorithmSpec = modelSpec;
			} else {
				// three possible cases:
				// words are the algorithm spec, transform spec, and/or timeline
				// 1. <alg> | <trans>			
				// 2. <alg> | <timeline>
				// 3. <alg> | <trans> | <timeline>
				StringTokenizer sp = new StringTokenizer(modelSpec, SPEC_SEPARATOR);

				// crack up the specification
				algorithmSpec = sp.nextToken();			
				// StringTokenizer skips empty fields, so "a||b" yields two tokens. Running out of
				// tokens raises NoSuchElementException, which ends the scan.
				try {
					// Tokens are classified by content, not position. One containing the timeline
					// prefix is the timeline; anything else is the transform. If both optional
					// tokens are of the same kind, the later one wins.
					String optionalToken = sp.nextToken();

					// second token given. which is it?
					if ( optionalToken.indexOf(TIMELINE_PREFIX) >= 0) {
						// must be the timeline
						parserCounters = parseTimeLine( optionalToken );
					} else {
						// must be the transform
						transformSpec = optionalToken;
					}
					
					// try to get the third token. if its there, then we know which is which
					try {
						optionalToken = sp.nextToken();

						// third token given. which is it?
						if ( optionalToken.indexOf(TIMELINE_PREFIX) >= 0) {
							// must be the timeline
							parserCounters = parseTimeLine( optionalToken );
						} else {
							// must be the transform
							transformSpec = optionalToken;
						}
						
					} catch (NoSuchElementException ex) {
						// assume those are the only tokens
					}
					
				} catch (NoSuchElementException ex) {
					// assume those are the only tokens
				}
			}

			// parse it and get the new model.
			IForecastingAlgorithm algorithm = algorithmParser.parseInstances( algorithmSpec ).get(0);
			
			IParsableOnlineDataTransform transform = null;
			if (transformSpec != null) {
				transform = transformParser.parse(transformSpec);
			}
			
			// This check runs after both parsers, so a malformed algorithm or transform spec is
			// reported before a units problem.
			if (timeUnits == TimeUnits.Undefined && !(algorithm instanceof IRegularOnlineAlgorithm)) {
				throw new PMException("Time units must be defined for non-regular algorithms");
			}
			
			return newForecastingModel(algorithm, transform, timeUnits, parserCounters);
		} catch (Throwable t) {
			// The throw only satisfies the compiler. sneakyThrow never returns and throws t
			// itself.
			throw sneakyThrow(t);
		}
	}

	
	/**
	 *  Parse the given counters for the time line for this forecasting model.
	 *  
	 * @param optionalToken set of counters for the time line.
	 * @return time line counters or null if the format is not right.
	 */
	private ParserCounters parseTimeLine(String optionalToken) {
		// Expects a token such as @(0,100,10). Three comma-separated longs sit between the first
		// '(' and the first ')', and are assigned in order to lineCount, charCount and tokenCount.
		// A field that is not a number makes Long.parseLong throw NumberFormatException.
		int atIndex = optionalToken.indexOf(TIMELINE_PREFIX);
		if (atIndex >= 0) {
			// Without both parentheses the token yields null, and the model is built without a
			// timeline.
			int paren1 = optionalToken.indexOf("(");
			int paren2 = optionalToken.indexOf(")");
			if (paren1 >= 0 && paren2 >= 0) {
				ParserCounters counters = new ParserCounters(this, (byte) 0);
				String inside = optionalToken.substring(paren1 + 1, paren2);
				StringTokenizer intervalSpecs = new StringTokenizer(inside, ",");
				String lastValueStr = intervalSpecs.hasMoreTokens() ? intervalSpecs.nextToken() : null;
				if (lastValueStr != null) {
					counters.lineCount = Long.parseLong(lastValueStr);
				} else {
					PMLogger.logger.severe("Missing start value in time line spec");
					return null;
				}
				lastValueStr = intervalSpecs.hasMoreTokens() ? intervalSpecs.nextToken() : null;
				if (lastValueStr != null) {
					counters.charCount = Long.parseLong(lastValueStr);
				} else {
					PMLogger.logger.severe("Missing end value in time line spec");
					return null;
				}
				lastValueStr = intervalSpecs.hasMoreTokens() ? intervalSpecs.nextToken() : null;
				if (lastValueStr != null) {
					counters.tokenCount = Long.parseLong(lastValueStr);
				} else {
					PMLogger.logger.severe("Missing interval value in time line spec");
					return null;
				}
				
				return counters;
 			}
		}
		return null;
	}

	
	/**
	 * Returns a new forecasting model.
	 * 
	 * @param algorithm fully constructed/configured algorithm
	 * @param transform optional transform to apply to the data before given to the algorithm
	 * @param modelTimeUnits model's time units
	 * @param timeCounters time line counters from a parsed model.  Can be null if not available.
	 * @return model instance.
	 */
	protected IForecastingModel newForecastingModel(IForecastingAlgorithm algorithm, IParsableOnlineDataTransform transform, TimeUnits modelTimeUnits, ParserCounters timeCounters) {
		// Units and the timeline reach the model only together. Without counters the model gets
		// only the algorithm and transform, and the timeUnits given to parse are not passed on.
		if (timeCounters != null) {
			return new ForecastingModel(algorithm, transform, modelTimeUnits, timeCounters.lineCount, timeCounters.charCount, timeCounters.tokenCount);
		} else {
			return new ForecastingModel(algorithm, transform);
		}
	}

	
	/**
	 * Rethrows the given throwable without requiring it to be declared.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased at runtime, so the original throwable is thrown unchanged.
		// The caller infers T as RuntimeException.
		throw (T) thrown;
	}

}
