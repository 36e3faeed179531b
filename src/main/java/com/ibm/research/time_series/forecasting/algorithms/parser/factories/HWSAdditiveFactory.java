/*
 * Builds an additive Holt-Winters algorithm from one to three arguments: season length,
 * optimization steps ahead and a damping flag. A negative season length turns damping on and uses
 * its absolute value. Construction goes through the overridable newHWS hooks, so a subclass can
 * reuse the parsing for another variant.
 */
package com.ibm.research.time_series.forecasting.algorithms.parser.factories;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.HW.HWSAdditive;
import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.parser.IAlgorithmFactory;

public class HWSAdditiveFactory implements IAlgorithmFactory {

	@Override
	public String getParseID() {
		return HWSAdditive.class.getSimpleName();
	}
	
	@Override
	public IForecastingAlgorithm initializeFromArguments(String[] args) {
		int seasonLength;
		// Steps ahead used when the arguments do not give one.
		final int DEFAULT_OPTIMIZATION_STEPS_AHEAD = 2;
		boolean damped = false;
		int dampedTrainingStepsAhead = DEFAULT_OPTIMIZATION_STEPS_AHEAD;
		switch(args.length) {
			case 1:
				seasonLength = Integer.parseInt(args[0]);
				break;
			case 2:
				// A two-argument list whose first value is a boolean is read as (damped, season
				// length). It returns at once through the two-argument hook, so the steps-ahead
				// default and the negative-length rule do not apply; ("true", "12") gives a damped
				// model with season 12.
				if ("true".equalsIgnoreCase(args[0]) || "false".equalsIgnoreCase(args[0])) {
					return newHWS(Boolean.parseBoolean(args[0]), Integer.parseInt(args[1]));
				}
				seasonLength = Integer.parseInt(args[0]);
				dampedTrainingStepsAhead = Integer.parseInt(args[1]);
				break;
			case 3:
				seasonLength = Integer.parseInt(args[0]);
				dampedTrainingStepsAhead = Integer.parseInt(args[1]);
				// Even with "false" here, a negative season length below still forces damping on.
				damped = Boolean.parseBoolean(args[2]);
				break;
			default:
				throw new PMException("1, 2 or 3 arguments must be given for " + getParseID() + " algorithm.");	
		}
		// For example -12 becomes a season length of 12 with damping enabled.
		if (seasonLength < 0) {
			// a negative season length means apply damping with the positive season length
			seasonLength = -seasonLength;
			damped = true;
		}
		return newHWS(damped, seasonLength, dampedTrainingStepsAhead);
	}
	
	protected IForecastingAlgorithm newHWS(boolean damped, int seasonLength) {
		return new HWSAdditive(damped, seasonLength);
	}
	
	protected IForecastingAlgorithm newHWS(boolean damped, int seasonLength, int dampedTrainingStepsAhead) {
		return new HWSAdditive(damped, seasonLength, dampedTrainingStepsAhead);
	}
}
