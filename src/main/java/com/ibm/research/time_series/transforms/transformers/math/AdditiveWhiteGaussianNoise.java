/*
 * Adds Gaussian noise to each value in the requested range. The noise has a mean and standard
 * deviation set at construction. A NaN mean becomes zero. A NaN deviation becomes the standard
 * deviation of the range itself, so by default the noise scales with the data. A fixed seed makes
 * the noise repeatable, and without one each evaluation draws fresh noise.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.transforms.reducers.math.MathReducers;

import java.util.Random;

class AdditiveWhiteGaussianNoise extends UnaryTransform<Double, Double> {
	private static final long serialVersionUID = -7009237010295957723L;

	private Double mean;
	private Double sd;
	private Long seed;
	
	AdditiveWhiteGaussianNoise(){
		this(Double.NaN, Double.NaN);
	}
	
	AdditiveWhiteGaussianNoise(double mean, double sd){
		this(mean, sd, null);
	}
	
	AdditiveWhiteGaussianNoise(double mean, double sd, Long seed){
		this.mean = mean;
		this.sd = sd;
		this.seed = seed;
	}

	@Override
	public ObservationCollection<Double> evaluate(long from, long to, boolean fromInclusive) {
		double m = this.mean.isNaN()?0:mean.doubleValue();
		double std = this.sd.isNaN()?this.timeSeries.reduceRange(MathReducers.standardDeviation(), from, to, fromInclusive).doubleValue():this.sd.doubleValue();
		
		// A new generator is built on every call, so a seeded transform restarts the same noise
		// sequence each time it is evaluated.
		final Random rng = ((this.seed!=null)?new Random(this.seed.longValue()):(new Random()));		
		return this.timeSeries.map((v) -> v + (m + std*rng.nextGaussian())).materialize(from, to, fromInclusive);
	}
	
	@Override
	public Object clone(){
		return new AdditiveWhiteGaussianNoise(this.mean.doubleValue(), this.sd.doubleValue(), this.seed);
	}
}
