/*
 * Bundles a fitted Holt-Winters state: the four smoothing weights, the sample count and a
 * HWSModelComponents holding level, trend and seasonal factors. The constructor checks each weight
 * against [0,1] and wraps the raw seasonal array, while getSeasonality and getSeasonLength unwrap
 * it again. HWSPredictionIntervals reads weights, sample count and seasonal array from here.
 * equals and hashCode cover every field, including the components.
 */
package com.ibm.research.time_series.forecasting.algorithms.HW;

import com.ibm.research.time_series.forecasting.algorithms.HW.internal.HWSModelComponents;
import com.ibm.research.time_series.forecasting.util.CircularBuffer;

public class HWSParameters implements Cloneable{
	
    private int totalSamples;
	
	private double alpha;
	private double beta;
	private double gamma;
	private double phi;
	private HWSModelComponents modelComponents;
	
	
	public HWSParameters(final int totalSamples, final double alpha, final double beta, final double gamma, final double phi, final double level, final double trend, final double[] seasonality){
		this.totalSamples = totalSamples;
		this.alpha = HWSParameters.validateParameter("alpha", alpha);
		this.beta  = HWSParameters.validateParameter("beta", beta);
		this.gamma = HWSParameters.validateParameter("gamma", gamma);
		this.phi = HWSParameters.validateParameter("phi", phi);
		this.modelComponents =  new HWSModelComponents(level,trend,seasonality);
		
	}
	
	@Override
	public HWSParameters clone(){
		// Rebuilds the object through the public constructor from the getters, so the copy's
		// weights are validated again and its components are newly constructed.
		return new HWSParameters(totalSamples, alpha, beta, gamma, phi, getLevel(), getTrend(), getSeasonality());
	}
	
	private static double validateParameter(final String name, final double value){
		// Bounds are inclusive. NaN fails both comparisons and is accepted.
		if( value < 0 || value > 1){
			throw new IllegalArgumentException("Parameter "+name+" must be greater than or equal to 0 and less than or equal to 1");
		}
        return value;
	}
	
	public double getAlpha(){
		return alpha;
	}
	
	public double getBeta(){
		return beta;
	}

	public double getGamma(){
		return gamma;
	}
	
	public double getPhi(){
		return phi;
	}

	public double getLevel(){
		return modelComponents.getLevel();
	}
	
	public double getTrend(){
		return modelComponents.getTrend();
	}

	public double[] getSeasonality(){
		final CircularBuffer sI = modelComponents.getSeasonality();
		// A model without seasonal components yields null rather than an empty array.
		if(sI == null) {
			return null;
		}else {
			return sI.getValues();
		}
	}
	
	public int getTotalSamples(){
		return totalSamples;
	}
	
	public int getSeasonLength() {
		final double[] seasonality = getSeasonality();
		if(seasonality == null) {
			// A missing seasonal buffer counts as a season length of 1.
			return 1;
		}
		return seasonality.length;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		// Each double is hashed by folding the high and low halves of its bit pattern, matching
		// the bit-pattern comparison in equals.
		temp = Double.doubleToLongBits(alpha);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(beta);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(gamma);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((modelComponents == null) ? 0 : modelComponents.hashCode());
		temp = Double.doubleToLongBits(phi);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + totalSamples;
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof HWSParameters)) {
			return false;
		}
		final HWSParameters other = (HWSParameters) obj;
		// Comparing bit patterns makes NaN equal to NaN and tells 0.0 from -0.0 apart, which keeps
		// equals consistent with hashCode.
		if (Double.doubleToLongBits(alpha) != Double.doubleToLongBits(other.alpha)) {
			return false;
		}
		if (Double.doubleToLongBits(beta) != Double.doubleToLongBits(other.beta)) {
			return false;
		}
		if (Double.doubleToLongBits(gamma) != Double.doubleToLongBits(other.gamma)) {
			return false;
		}
		if (modelComponents == null) {
			if (other.modelComponents != null) {
				return false;
			}
		} else if (!modelComponents.equals(other.modelComponents)) {
			return false;
		}
		if (Double.doubleToLongBits(phi) != Double.doubleToLongBits(other.phi)) {
			return false;
		}
		if (totalSamples != other.totalSamples) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "HWSParameters [totalSamples=" + totalSamples + ", alpha=" + alpha + ", beta=" + beta + ", gamma=" + gamma + ", phi=" + phi + ", modelComponents=" + modelComponents + "]";
	}
}
