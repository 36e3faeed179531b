/*
 * Turns a string argument array into a HWSMultiplicative forecaster, keyed by that class's simple
 * name. The number of arguments picks the form: a period alone, a sampling flag with a sampling
 * period, a period with a smoothing count, or those two plus a sampling flag.
 */
package com.ibm.research.time_series.forecasting.algorithms.parser.factories;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.HW.HWSMultiplicative;
import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.parser.IAlgorithmFactory;

public class HWSMultiplicativeFactory implements IAlgorithmFactory {

	public HWSMultiplicativeFactory() {
	}

	@Override
	public String getParseID() {
		return HWSMultiplicative.class.getSimpleName();
	}

	@Override
	public IForecastingAlgorithm initializeFromArguments(
				String[] arguments) throws PMException {
		boolean doSampling = false;
		int per;
		int smoothing = 2;

		switch (arguments.length) {
		case 1:
			per = Integer.parseInt(arguments[0]);
			break;
		case 2:
			// A first argument that reads as true or false in any case selects the sampling form,
			// which returns at once and so skips the negative-period step below.
			if("true".equalsIgnoreCase(arguments[0]) || "false".equalsIgnoreCase(arguments[0])) {
				doSampling = Boolean.parseBoolean(arguments[0]);
				int samplingPer = Integer.parseInt(arguments[1]);
				return new HWSMultiplicative(doSampling, samplingPer);
				
			} else {
				per = Integer.parseInt(arguments[0]);
				smoothing = Integer.parseInt(arguments[1]);
			}
			break;
		case 3:
			per = Integer.parseInt(arguments[0]);
			smoothing = Integer.parseInt(arguments[1]);
			doSampling = Boolean.parseBoolean(arguments[2]);
			break;
		default:
			throw new PMException(
					"1, 2 or 3 arguments must be given for "+getParseID()+" algorithm.");
		}
		
		// A negative period turns sampling on, so "-24" yields period 24 with sampling and
		// smoothing 2.
		if(per < 0) {
			doSampling = true;
			per = -per;
		}

		return new HWSMultiplicative(doSampling, per, smoothing, false);
	}

}
