/*
 * GARCH variance forecaster whose coefficients are supplied, not fitted, so trainModel fits
 * nothing. It keeps two weighted histories, squared errors and squared variances, and the next
 * variance is omegaConst plus both weighted sums. Each update computes that next variance from the
 * current histories and then appends the squared input and the new variance. forecastAhead(1)
 * returns its square root. Longer horizons run on a clone that feeds each one-step forecast back
 * in as the next observation. resetModel drops both histories, so isInitialized stays false until
 * setCoefficients runs again.
 */
package com.ibm.research.time_series.forecasting.algorithms.GARCH;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.AbstractRegularInitializingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.arima.WeightedHistory;

import lombok.SneakyThrows;

public class RegularGARCHAlgorithm extends AbstractRegularInitializingAlgorithm implements IRegularGARCHAlgorithm  {
	private static final long serialVersionUID = 5202539901639719241L;

	/**
	 * Both histories are null before setCoefficients and after resetModel; isInitialized depends
	 * on that.
	 */
	protected WeightedHistory sigmaSquaredHistory = null;
	protected WeightedHistory errorSquaredHistory = null;
	protected double omegaConst = (double)Double.NaN;

	public RegularGARCHAlgorithm(double omegaConst,	double[] sigmaCoefficients, double[] sigmaValues, double[] errorCoefficients, double[] errorValues) {
		super(-1, false, 0);
		this.setCoefficients(omegaConst, sigmaCoefficients, sigmaValues, errorCoefficients, errorValues);
	}

	/**
	 * Returns the larger of 1000 and the argument count. For example, 3 values give 1000 and 1500
	 * values give 1500.
	 */
	protected static int computeRequiredData(double... values) {
		return Math.max(1000, values.length);
	}

	@Override
	public int getMinimumTrainingBufferSize() {
		return 0;
	}

	@Override
	public int trainModel(double... history) {
		// Fits nothing and returns the history length negated, for example -50 for 50 values.
		return -history.length;
	}
	
	@Override
	public void resetModel() {
		super.resetModel();
		this.omegaConst = Double.NaN;
		if(this.errorSquaredHistory != null) {
			this.errorSquaredHistory.reset();
			this.errorSquaredHistory = null;
		}
		if(this.sigmaSquaredHistory != null) {
			this.sigmaSquaredHistory.reset();
			this.sigmaSquaredHistory = null;
		}
	}

	@Override
	@SneakyThrows
	public void updateInitializedModel(double next) {
		// Inputs that fail isValid are skipped and leave both histories unchanged.
		if (isValid(next)) {
			// Create the value epsilon squared before
			double nextErrorSquared = next * next;
			// sigma squared is the forecast for the next step based on computed coefficients and previous data
			double nextSigmaSquared = this.computeNextSigmaSquared();
			if (isValid(nextSigmaSquared)) {
				// store the computed values in sigmaSquared and errorSquared
				this.errorSquaredHistory.append(nextErrorSquared);
				this.sigmaSquaredHistory.append(nextSigmaSquared);			
			} else
				throw new PMException("Error in computing the next value of sigma squared");
		} 
	}

	@Override
	public double[] getErrorCoefficients() {
		// Null before setCoefficients and after reset; the order getters return -1 in the same
		// states.
		if(this.errorSquaredHistory == null) {
			return null;
		}
		return this.errorSquaredHistory.getWeights();
	}

	@Override
	public int getErrorOrderQ() {
		if(this.errorSquaredHistory == null) {
			return -1;
		}
		return this.errorSquaredHistory.getHistoryLength();
	}

	@Override
	public double getOmegaConst() {
		return omegaConst;
	}

	@Override
	public double[] getSigmaCoefficients() {
		if(this.sigmaSquaredHistory == null) {
			return null;
		}
		return this.sigmaSquaredHistory.getWeights();
	}

	@Override
	public int getSigmaOrderP() {
		if(this.sigmaSquaredHistory == null) {
			return -1;
		}
		return this.sigmaSquaredHistory.getHistoryLength();
	}

	@Override
	public void setCoefficients(double omegaConst, double[] sigmaCoefficients, double[] sigmaValues, double[] errorCoefficients, double[] errorValues) {
		// The checks run in order, and the first failing one throws. Both history objects are
		// created only when every check passes.
		if (errorCoefficients == null && sigmaCoefficients == null) {
			throw new RuntimeException("GARCH model is not specified. At least error coefficients should be specified");
		} else if ((errorCoefficients == null || errorValues == null) && errorValues != errorCoefficients) {
			throw new RuntimeException("One of ARCH (error) coefficients or errorValues is null, but the other is not.");
		} else if (errorCoefficients != null && errorCoefficients.length > errorValues.length) {
			throw new RuntimeException("The number of ARCH (error) coefficients must be less than or equal to the number of historical error values.");
		} else if ((sigmaCoefficients == null || sigmaValues == null ) && sigmaValues != sigmaCoefficients) {
			throw new RuntimeException("One of Variance (sigma) coefficients or sigma values (variances) is null, but the other is not.");
		} else if (sigmaCoefficients != null && sigmaCoefficients.length > sigmaValues.length) {
			throw new RuntimeException("The number of Variance (sigma) coefficients must be less than or equal to the number of sigma values.");
		} else { // if either errorCoefficients or sigmaCoefficients is null, the corresponding errorValues/sigmaValues are null as well.
			this.omegaConst = omegaConst;

			// An existing history is kept, so the new weights are set and the new values are
			// appended to it.
			if(this.sigmaSquaredHistory == null)
				this.sigmaSquaredHistory = new WeightedHistory();
			if (sigmaCoefficients != null){
				// Only a single sigma coefficient is range-checked, against [-1, 1].
				if (sigmaCoefficients.length == 1 && (sigmaCoefficients[0] < -1.0 || sigmaCoefficients[0] > 1.0))
					throw new RuntimeException("Sigma coefficient 0 is out of range with value "+sigmaCoefficients[0]);
				this.sigmaSquaredHistory.setWeights(sigmaCoefficients);
				// Inputs are standard deviations; the history stores variances.
				for (int i=0; i<sigmaValues.length; i++)
					sigmaSquaredHistory.append(sigmaValues[i]*sigmaValues[i]); // need to square them
			}
			if(this.errorSquaredHistory == null) 
				this.errorSquaredHistory = new WeightedHistory();
			if (errorCoefficients != null){
				this.errorSquaredHistory.setWeights(errorCoefficients);
				for (int i=0; i<errorValues.length; i++)
					errorSquaredHistory.append(errorValues[i]*errorValues[i]); // need to square them
			}
		}	

	}

	@Override
	public double errorAhead(int levelsAhead) {
		return 0;
	}

	@Override
	public RegularGARCHAlgorithm clone() {
		// Copies both histories so that forecasting on the clone never changes this model's state.
		RegularGARCHAlgorithm retval = (RegularGARCHAlgorithm) super.clone();
		if(errorSquaredHistory != null) retval.errorSquaredHistory = (WeightedHistory) errorSquaredHistory.clone();
		if(sigmaSquaredHistory != null) retval.sigmaSquaredHistory = (WeightedHistory) sigmaSquaredHistory.clone();
		return retval;
	}

	@Override
	public double forecastAhead(int step) {
		if(!isInitialized()) return Double.NaN;
		if(!this.errorSquaredHistory.isInitialized() || !this.sigmaSquaredHistory.isInitialized())
			return Double.NaN;
		// Step 0 is not rejected: the loop below runs zero times and it returns the one-step
		// forecast.
		if(step < 0) return Double.NaN;
		// short circuit
		if(step == 1) {
			// computed sqrt of sigma because GARCH computes sigma squared.
			return Math.sqrt(this.computeNextSigmaSquared()); 
		}

		// Example: step 3 feeds two one-step forecasts back into the clone, then returns the third
		// one-step forecast.
		RegularGARCHAlgorithm cpy = this.clone();
		for(int i = 0; i < step-1; i++) {
			// Feeding sigma back as the observation makes its square, the expected squared error,
			// the next error entry.
			double nextFC = cpy.forecastAhead(1);
			try {
				cpy.updateModel(nextFC);
			} catch (Exception e) {
				// PMException may be thrown without being declared
				if (e instanceof PMException) {
					// A failure to compute sigma squared on the clone turns into a NaN forecast.
					// Any other exception is rethrown.
					return Double.NaN;
				}
				throw e;
			}
		}
		return cpy.forecastAhead(1);
	}

	
	private double computeNextSigmaSquared() {
		// Example: omega 0.1, error sum 0.2 and sigma sum 0.3 give 0.6, so the one-step forecast
		// is sqrt(0.6) ≈ 0.775.
		return this.omegaConst + this.errorSquaredHistory.getWeightedSum(0.0) + this.sigmaSquaredHistory.getWeightedSum(0.0);
	} 
	
	@Override
	public boolean isInitialized() {
		// Checks only that the histories exist; forecastAhead also checks each history's own
		// isInitialized.
		return (this.errorSquaredHistory != null && this.sigmaSquaredHistory != null);
	}
	
	
}
