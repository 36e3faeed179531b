/*
 * Parses one to three string arguments into a RegularSegmentedAveraging forecaster, either with a
 * fixed season length or with the default season selector searching for one.
 */
package com.ibm.research.time_series.forecasting.algorithms.parser.factories;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.parser.IAlgorithmFactory;
import com.ibm.research.time_series.forecasting.algorithms.segmented.RegularSegmentedAveraging;
import com.ibm.research.time_series.forecasting.util.PMUtilities;

public class RSAFactory implements IAlgorithmFactory {

	public RSAFactory() {
	}

	@Override
	public String getParseID() {
		return RegularSegmentedAveraging.class.getSimpleName();
	}

	@Override
	public IForecastingAlgorithm initializeFromArguments(
				String[] arguments) throws PMException {
		int per;
		int seasons = 2;
		int delay = -1;
		boolean useSelector = false;

		// One argument sets the season length, two add the per-segment sample history (default
		// -1), and three set the season length, the season count (default 2) and whether to use
		// the selector.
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
			// With the selector, per is the longest season to search for and seasons the required
			// count, with full history and one sample per segment.
			return new RegularSegmentedAveraging(PMUtilities.getDefaultSeasonSelector(), per, seasons, -1, 1);
		} else {
			return new RegularSegmentedAveraging(per, delay, seasons, 1);
		}
	}

}
