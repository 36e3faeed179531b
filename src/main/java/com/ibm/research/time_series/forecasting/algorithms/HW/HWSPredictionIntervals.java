/*
 * Turns a fitted Holt-Winters model into the factor by which the one-step residual variance is
 * multiplied to get the variance h steps ahead. getForecastVarianceScaling branches on
 * HWSModelType.isMultiplicative. Multiplicative types sum squared weights scaled by ratios of
 * seasonal factors from HWSParameters. The other types use a closed form per type, or a sum of
 * squared per-step coefficients. A non-positive horizon returns 1.
 */
package com.ibm.research.time_series.forecasting.algorithms.HW;

import com.ibm.research.time_series.forecasting.PMException;

public class HWSPredictionIntervals {
	
	/**
	 * Computes the variance scaling factor by which to multiply the residual variance to compute a variance at the forecast horizon for a set of HW parameters.
	 * 
	 * @param forecastHorizon The forecast horizon
	 * @param modelType The model type
	 * @param modelParameters The model parameters
	 * @return the variance scaling factor at the forecast horizon
	 * @throws PMException Problems computing the scaling factor
	 */
	public static double getForecastVarianceScaling(final int forecastHorizon, final HWSModelType modelType, final HWSParameters modelParameters) throws PMException {
		double result = 1.0;

		// Multiplicative types weight each earlier step k by the ratio of the target step's factor
		// to the factor k steps before it. A horizon of 1 or less leaves 1.0.
		if (modelType.isMultiplicative()) {
			final double[] seasonality = modelParameters.getSeasonality();
			final int numSamples = modelParameters.getTotalSamples();
			final int startIdx = numSamples - 1;
			final int seasonLength = seasonality.length;

			if (forecastHorizon > 1) {
				result = 0.0;
				for (int k = 0; k <= (forecastHorizon - 1); k++) {

					double omegaK = 1;
					if (k != 0) {
						final double alpha = modelParameters.getAlpha();
						final double beta = modelParameters.getBeta();
						final double phi = modelParameters.getPhi();

						// Damped models use the geometric sum of the damping factor
						if (phi != 1.0) {
							// With phi 0.5 and k 2, phi*(1-0.25)/0.5 = 0.75 = 0.5 + 0.25.
							omegaK = alpha + alpha * beta * phi * (1 - Math.pow(phi, k)) / (1 - phi);
						} else {
							// phi equal to 1 uses the linear form, which avoids dividing by zero.
							omegaK = alpha + k * alpha * beta;
						}
					}

					// Phases are taken modulo the season length from the last sample index. With
					// 10 samples, m 4 and horizon 3, s = 12 % 4 = 0, and for k 1, s_k = 11 % 4 =
					// 3.
					final int s = (startIdx + forecastHorizon) % seasonLength;
					final int s_k = (startIdx + forecastHorizon - k) % seasonLength;

					// With equal factors, alpha 0.5, beta 0 and horizon 3, the terms are 1, 0.25
					// and 0.25, giving 1.5.
					final double squaredTerm = Math.pow(omegaK * (seasonality[s] / seasonality[s_k]), 2.0);
					result = result + squaredTerm;
				}
			}
		} else {
			if (forecastHorizon > 0) {
				final double alpha = modelParameters.getAlpha();
				final double beta = modelParameters.getBeta();
				final double gamma = modelParameters.getGamma();
				final double phi = modelParameters.getPhi();

				final int m = modelParameters.getSeasonality().length; // seasonLength
				// With m 12, horizon 12 gives k 0 and horizon 13 gives k 1, so seasonal terms
				// enter only from the second season on.
				final int k = (forecastHorizon - 1) / m; // (number of full seasons ahead to forecast, truncated to integer
				final double h = forecastHorizon;

				switch (modelType) {
					case ANA:
						// Each completed season adds gamma*(2*alpha+gamma) on top of the level
						// term alpha^2*(h-1).
						result = result + alpha * alpha * (h - 1) + (k * gamma * (2 * alpha + gamma));
						break;
					case ANN:
						// Alpha 0.5 and horizon 3 give 1 + 0.25*2 = 1.5.
						result += alpha * alpha * (h - 1);
						break;
					case AAA:
						result = result + (h - 1) * (alpha * alpha + alpha * beta * h + beta * beta * h * (2 * h - 1) / 6) + gamma * k * (2 * alpha + gamma + beta * m * (k + 1));
						break;
					case AAdA:
						final double phiToTheTwoP = Math.pow(phi, 2);
						final double phiToTheP = Math.pow(phi, m);
						final double phiToTheH = Math.pow(phi, h);
						final double phiToTheMK = Math.pow(phi, m * k);
						// The closed form divides by (1 - phi) and (1 - phi^m), so it gives finite
						// values only when phi is not 1.
						final double formTerm1 = 1
								+ ((h - 1) * (alpha * alpha)
								+ (beta * phi * h * (2 * alpha * (1 - phi) + beta * phi) / Math.pow(1 - phi, 2)));
						result = formTerm1
								- (beta * phi * (1 - phiToTheH) * (2 * alpha * (1 - phiToTheTwoP) + beta * phi * (1 + 2 * phi - phiToTheH)) / (Math.pow((1 - phi), 2) * (1 - phiToTheTwoP)))
								+ (gamma * k * (2 * alpha + gamma));
						final double formTerm2After2P = k * (1 - phiToTheP) - phiToTheP * (1 - phiToTheMK);
						result += 2 * beta * gamma * phi * formTerm2After2P / ((1 - phi) * (1 - phiToTheP));
						break;
					case AAN:
						result += (h - 1) * (alpha * alpha + alpha * beta * h + beta * beta * h * (2 * h - 1) / 6);
						break;
					default:
						// Remaining types add squared per-step coefficients for steps 1 to h-1 to
						// the initial 1. Types with no case at either level throw PMException.
						for (int j = 1; j <= forecastHorizon - 1; j++) {
							final double coefficient_j;
							final double hj = j;

							boolean seasonVal = false;
							// Gamma enters a coefficient only at steps that are whole multiples of
							// the season length.
							if ((hj % modelParameters.getSeasonality().length) == 0) {
								seasonVal = true;
							}

							switch (modelType) {
								case AAN:
									coefficient_j = alpha + beta * hj;
									break;
								case AAA:
									coefficient_j = alpha + beta * hj + gamma * (seasonVal ? 1 : 0);
									break;
								case AAdN:
									// AAdN replaces the linear step count with the damped step
									// count from HWSAlgorithm.
									coefficient_j = alpha + beta * HWSAlgorithm.getDampedStepsAhead(j, true, modelParameters.getPhi());
									break;
								case AAdA:
									coefficient_j = alpha + beta * HWSAlgorithm.getDampedStepsAhead(j, true, modelParameters.getPhi()) + gamma * (seasonVal ? 1 : 0);
									break;
								default:
									throw new PMException("Unsupported model type " + modelType);
							}

							result += Math.pow(coefficient_j, 2.0);
						}
						break;
				}
			}
		}

		return result;
	}
}
