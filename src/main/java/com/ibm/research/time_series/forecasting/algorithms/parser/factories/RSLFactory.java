/*
 * Parses string arguments into a RegularSegmentedLinear forecaster under that class's simple name.
 * The overriding method takes the same one-to-three-argument form as the RegularSegmentedAveraging
 * factory, then uses either the default season selector or fixed values.
 * initializeFromArgumentsxxx is a separate, non-overriding method with a looser two-argument form.
 */
package com.ibm.research.time_series.forecasting.algorithms.parser.factories;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.parser.IAlgorithmFactory;
import com.ibm.research.time_series.forecasting.algorithms.segmented.RegularSegmentedLinear;
import com.ibm.research.time_series.forecasting.util.PMLogger;
import com.ibm.research.time_series.forecasting.util.PMUtilities;

public class RSLFactory implements IAlgorithmFactory {

	public RSLFactory() {
	}

	@Override
	public String getParseID() {
		return RegularSegmentedLinear.class.getSimpleName();
	}

	public IForecastingAlgorithm initializeFromArgumentsxxx(String[] arguments) throws PMException {
		int segmentSeasonLength = 1;
		int segmentSampleHistory = -1;
		// Here null arguments raise PMException, while an empty array keeps the defaults: season
		// length 1 and history -1.
		if(arguments != null) {
			if(arguments.length > 0) {
				segmentSeasonLength = Integer.parseInt(arguments[0]);
			}
			if(arguments.length >= 2) {
				segmentSampleHistory = Integer.parseInt(arguments[1]);
			}
			// A third or later argument is logged as a warning and not used, instead of failing.
			if(arguments.length > 2) {
				PMLogger.logger.warning("More than 2 arguments given for "+getParseID()+" algorithm. Ignoring extras.");
			}
		}
		else {
			throw new PMException("Missing arguments to "+getParseID()+" algorithm definition");
		}

		return new RegularSegmentedLinear(segmentSeasonLength, segmentSampleHistory);
	}

	@Override
	public IForecastingAlgorithm initializeFromArguments(
				String[] arguments) throws PMException {
		int per;
		int seasons = 2;
		int delay = -1;
		boolean useSelector = false;

		// Values that are not given keep their defaults: two seasons, a second value of -1 and no
		// selector. The third argument counts as true only for "true" in any case.
		switch (arguments.length) {
		case 1:
			per = Integer.parseInt(arguments[0]);
			break;
		case 2:
			per = Integer.parseInt(arguments[0]);
			delay = Integer.parseInt(arguments[1]);
			break;
		case 3:
			per = Integer.parseInt(arguments[0]);
			seasons = Integer.parseInt(arguments[1]);
			useSelector = Boolean.parseBoolean(arguments[2]);
			break;
		default:
			throw new PMException(
					"1, 2 or 3 arguments must be given for "+getParseID()+" algorithm.");
		}
		
		if(useSelector) {
			return new RegularSegmentedLinear(PMUtilities.getDefaultSeasonSelector(), per, seasons, -1, 1);
		} else {
			return new RegularSegmentedLinear(per, seasons, delay, 1);
		}
	}
}
