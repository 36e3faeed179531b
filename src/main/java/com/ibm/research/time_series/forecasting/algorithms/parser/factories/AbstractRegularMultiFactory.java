/*
 * Parses the shared argument form of the multi-algorithm factories: an optional integer steps-back
 * count and a list of algorithm specs joined by '&'. Each spec is parsed again through
 * AlgorithmParser.INSTANCE, and its first instance must be an IRegularOnlineAlgorithm. The parsed
 * count and algorithms then go to the newMultiAlgorithm hooks, which subclasses implement to pick
 * the concrete algorithm.
 */
package com.ibm.research.time_series.forecasting.algorithms.parser.factories;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.parser.AlgorithmParser;
import com.ibm.research.time_series.forecasting.util.parsing.ParseException;

import java.util.List;

public abstract class AbstractRegularMultiFactory {

	protected AbstractRegularMultiFactory() {}
	
	/**
	 * 
	 * @param args an int steps back and/or algorithm specs separated by '&'
	 */
	public IForecastingAlgorithm initializeFromArguments(String[] args) {
		if (args == null)
			throw new PMException("Missing arguments");
		// Stays 0 when the first argument is not an integer; in that case -1 is passed on instead.
		int stepsBack = 0;
		boolean parsedSteps = false;
		try {
			// No trimming, so a value such as " 5" fails to parse and the argument is treated as
			// an algorithm spec.
			stepsBack = Integer.parseInt(args[0]);
			parsedSteps = true;
		} catch (Exception e) {
			// first argument is not a steps back count
		}
		// A lone integer argument gives a multi-algorithm with no explicit algorithm list.
		if (parsedSteps && args.length == 1)
			return newMultiAlgorithm(stepsBack);
		else if (args.length > 0) {
			String[] algorithmSpecs = null;
			// With one argument it holds the specs, otherwise the second does. For example {"10",
			// "HWSAdditive(30)&Averaging"} gives stepsBack 10 and two specs. Any arguments past
			// the second are not read.
			algorithmSpecs = args[args.length == 1 ? 0 : 1].split("&");
			IRegularOnlineAlgorithm[] algorithms = new IRegularOnlineAlgorithm[algorithmSpecs.length];
			for (int i=0;i < algorithms.length;++i) {
				List<IForecastingAlgorithm> instances = null;
				try {
					// Each spec goes back through the shared parser, so specs can nest other
					// registered algorithms.
					instances = AlgorithmParser.INSTANCE.parseInstances(algorithmSpecs[i]);
				} catch (ParseException e) {
					throw new PMException("Parse exception parsing '" + algorithmSpecs[i] + "': " + e.getMessage(), e);
				}
				if (instances.size() == 0)
					throw new PMException("Could not parse algorithm from " + algorithmSpecs[i]);
				// Only the first parsed instance is used; any further instances from the same spec
				// are dropped.
				IForecastingAlgorithm algorithm = instances.get(0);
				if (!(algorithm instanceof IRegularOnlineAlgorithm))
					throw new PMException("Algorithm spec '" + algorithmSpecs[i] + "' is must implement " + IRegularOnlineAlgorithm.class.getName()); 
				algorithms[i] = (IRegularOnlineAlgorithm) algorithm;
			}
			// have algorithms
			if (parsedSteps)
				return newMultiAlgorithm(stepsBack, algorithms);
			else
				return newMultiAlgorithm(-1, algorithms);	
		}
		else
			throw new PMException("Malformed arguments.  Expected  1 or 2.  Got " + args.length);
	}
	
	public static void main(String[] args) {
		// Parses a sample nested spec through the shared parser.
		AlgorithmParser.INSTANCE.parseInstances("RegularDynamicSelectionAlgorithm(HWSAdditive(30))");
	}
	
	/**
	 * Hooks that create the concrete algorithm, with and without an explicit list of member
	 * algorithms.
	 */
	public abstract IForecastingAlgorithm newMultiAlgorithm(int stepsBack,IRegularOnlineAlgorithm[] algorithms);
	public abstract IForecastingAlgorithm newMultiAlgorithm(int stepsBack);
	
}
