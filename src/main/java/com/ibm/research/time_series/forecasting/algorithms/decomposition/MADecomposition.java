package com.ibm.research.time_series.forecasting.algorithms.decomposition;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.util.CentralizedMAFilter;
import com.ibm.research.time_series.forecasting.util.MathUtil;
import com.ibm.research.time_series.forecasting.util.OnlineLeastSquaresFitter;
import com.ibm.research.time_series.forecasting.util.PMLogger;

import java.io.Serializable;

/**
 * This class is used to perform a moving average based decomposition of a set
 * of training values with increased mobility and the ability to determine the 
 * decomposition estimates at any time step
 */
public class MADecomposition implements IDecomposition, Serializable {
	
	/**
	 * Private member variables for the structures that will hold
	 * the computed decomposition values
	 */
	private double[] seasonalEstimates = null;
	private double[] trendEstimates = null;
	private double[] residualEstimates = null;
	
	private double levelEstimate = 0;
	private boolean isSeasonalityMultiplicative = false;
	
	private boolean isInitialized = false;
	
	/**
	 * At least two full periods of data are needed before a decomposition is attempted.
	 */
	private int seasonsRequired = 2;
	
	/**
	 * need for Serializable
	 */
	private static final long serialVersionUID = -2482842285995539645L;
	
	/**
	 * Default constructor for the MADecomposition class. Calls the
	 * initializeComponents method to compute the internal values of the
	 * MADecomposition
	 * @param values the values used (in addition to the period) to compute the
	 * 			decomposition estimates
	 * @param period the number of samples per period 
	 */
	public MADecomposition(double[] values, int period) {
		this(values, period, false);
	}

	/**
	 * Constructor for the MADecomposition class. Calls the
	 * initializeComponents method to compute the internal values of the
	 * MADecomposition
	 * @param values the values used (in addition to the period) to compute the
	 * 			decomposition estimates
	 * @param period the number of samples per period 
	 * @param isMultiplicative whether the seasonal model is to be multiplicative
	 */
	public MADecomposition(double[] values, int period, boolean isMultiplicative) {
		/// compute the decomposition estimates
		try {
			// Any positive return means success; initializeComponents returns the period length
			// then, and 0 on any rejected input.
			int res = this.initializeComponents(period, values, isMultiplicative);
			if (res > 0) {
				/// signal that the model wrote correct results
				this.isInitialized = true;
				this.isSeasonalityMultiplicative = isMultiplicative;
			}
			else {
				this.isInitialized = false;
			}
		}
		catch(PMException e) {
			// A failure leaves isInitialized false, so every getter returns its fallback of 0,
			// null or false.
			PMLogger.logger.severe("could not initialize MADecomposition structures : " + e.getMessage());
			this.isInitialized = false;
		}
	}
	
	/**
	 * Computes the MovingAverage decomposition for the given set of values and returns whether the
	 * model was successful.
	 * @param dataSeries the values used (in addition to the period) to compute the
	 * 			decomposition estimates
	 * @param seasonSize the number of samples per period 
	 * @param multiplicative whether the seasonal model is to be multiplicative, i.e. whether the estimated
	 * 			value is trend*seasons if true, or trend + seasons if false
	 * @return the number of different seasonal estimates the method tracked if success, 0 if failure
	 * @throws PMException if the decomposition model could not be computed
	 */
	private int initializeComponents(int seasonSize, double[] dataSeries, boolean multiplicative) throws PMException {
		double [] clampedData;
		double [] trend;
		double [] residual;
		double [] seasonal;
		double [] seasonalRatios;
		double level;
		int dataLength;
		int numSeasons;
		OnlineLeastSquaresFitter leastSquaresFitter;

		/// fail if we are unable to work with the data series
		if (dataSeries == null) {
			PMLogger.logger.severe("no initialization samples provided. Model is not initialized.");
			return 0;
		}
		
		if (seasonSize <=0) {
			PMLogger.logger.severe("number of periods per season should be >= 0");
			return 0;
		}
		
		// Integer division, e.g. 25 values with period 12 give 2 seasons.
		numSeasons = dataSeries.length / seasonSize;
		if (numSeasons < seasonsRequired) {
			PMLogger.logger.severe("number of initialization seasons provided (" + numSeasons + 
							  	   ") is less that the minimum required (" + seasonsRequired + ")");
			return 0;
		}
		
		/// possibly drop the ends of the data to be a multiple of seasonSize
		int truncatedLength = (int) ((float) dataSeries.length / seasonSize) * seasonSize;
		if (dataSeries.length == truncatedLength) {
			clampedData = dataSeries;
		}
		else {
			clampedData = new double[truncatedLength];
			System.arraycopy(dataSeries, 0, clampedData, 0, truncatedLength);
		}
		dataLength = clampedData.length;
		
		/// get the initial trend from the central moving average
		trend = CentralizedMAFilter.applyCentralizedMAFilter(clampedData, CentralizedMAFilter.createCentralizedMAFilter(seasonSize));
		
		/// compute a linear regression on the trend values
		leastSquaresFitter = new OnlineLeastSquaresFitter();
		// Trend entries that are NaN are left out of the regression.
		for (int index = 0; index < trend.length; index++) {
			if (!Double.isNaN(trend[index])) {
				leastSquaresFitter.updateModel(index, trend[index]);
			}
		}
		// Level is the fitted line's value at index 0, the start of the series.
		level = leastSquaresFitter.getIntercept();	
		
		/// gather the seasonal ratios (between trend and detrended)
		seasonalRatios = new double[dataLength];
		seasonal = new double[seasonSize];
		
		if (multiplicative) {
			for (int index = 0; index < clampedData.length; index++) {
				// Where the trend is NaN the ratio is NaN, so those points do not count towards
				// the seasonal averages.
				seasonalRatios[index] = (!Double.isNaN(trend[index])) ? clampedData[index] / trend[index] : Double.NaN;
			}
		}
		else {
			for (int index = 0; index < clampedData.length; index++) {
				seasonalRatios[index] = (!Double.isNaN(trend[index])) ? clampedData[index] - trend[index] : Double.NaN;
			}
		}
			
		/// for each of the individual seasons compute their average as the seasonal values
		for (int index = 0; index < seasonSize; index++) {
			double sum = 0;
			int count = 0;
			
			int pos = index;
			// Visits every period at the same phase, e.g. phase 1 with period 4 reads positions 1,
			// 5, 9.
			for (int s = 0; s < numSeasons; s++) {
				if (isValid(seasonalRatios[pos])) { 
					sum += seasonalRatios[pos];
					count++;
				}
				pos += seasonSize;
			}
			seasonal[index] = sum / count;
		}
		
		/// normalize the seasonality indices to be zero(if additive) or one(if multiplicative) center
		double seasonalCentre = MathUtil.average(seasonal,true);
		// Multiplicative indices are divided by their mean so they average to one, e.g. {1.1, 1.3,
		// 0.9, 0.9} has mean 1.05; additive ones have their mean subtracted so they average to
		// zero.
		if (multiplicative) {
			for (int index = 0; index < seasonal.length; index++) {
				seasonal[index] /= seasonalCentre;
			}
		}
		else {
			for (int index = 0; index < seasonal.length; index++) {
				seasonal[index] -= seasonalCentre;
			}
		}
		
		/// reconstruct the series from the computed parameters
		residual = new double[dataLength];	
		// Wherever the trend is NaN the residual is NaN as well.
		if (multiplicative) {
			for (int index = 0; index < dataLength; index++) {
				residual[index] = clampedData[index] / trend[index] / seasonal[index % seasonSize];
			}
		}
		else {
			for (int index = 0; index < dataLength; index++) {
				residual[index] = clampedData[index] - trend[index] - seasonal[index % seasonSize];
			}
		}
		
		/// store the initial decomposition estimates
		this.seasonalEstimates = seasonal;
		this.trendEstimates = trend;
		this.residualEstimates = residual;
		this.levelEstimate = level;
		
		/// return the number of computed seasonal indices
		return seasonSize;
	}
	
	/**
	 * @return a double representing the level from the initialization phase
	 */
	public double getLevel() {
		if (this.isInitialized()) {
			return this.levelEstimate;
		}
		
		/// return the additive identity if the model was not initialized
		return 0;
	}
		
	/**
	 * @return a double array containing the seasonal estimates from the initialization phase
	 * 			or null if not initialized
	 */
	public double[] getSeasonal() {
		if (this.isInitialized()) {
			return this.seasonalEstimates;
		}
		
		/// return null if the model was not initialized
		return null;
	}
	
	/**
	 * @return a double array containing the trend estimates from the initialization phase
	 * 			or null if not initialized
	 */
	public double[] getTrend() {
		if (this.isInitialized()) {
			return this.trendEstimates;
		}
		
		/// return null if the model was not initialized
		return null;
	}
	
	/**
	 * @return a double array containing the residual estimates from the initialization phase
	 * 			or null if not initialized
	 */
	public double[] getResiduals() {
		if (this.isInitialized()) {
			return this.residualEstimates;
		}
		
		/// return null if the model was not initialized
		return null;
	}
	
	/**
	 * @return a boolean representing whether the model is multiplicative or additive
	 */
	public boolean isMultiplicative() {
		if (this.isInitialized()) {
			return this.isSeasonalityMultiplicative;
		}
		
		/// return false if the model was not initialized or is additive
		return false;
	}
	
	/**
	 * @return a boolean representing whether the model was properly initialized
	 * 			and is consequently in a valid state
	 */
	public boolean isInitialized() {
		return this.isInitialized;
	}
	
	/**
	 * @return a boolean representing whether the input value is a valid number
	 */
	protected static boolean isValid( double input ) {
		// NaN and both infinities count as invalid.
		return !(Double.isNaN(input) || Double.isInfinite(input));
	}
}
