/*
 * Applies the Box-Cox power transform and its inverse to series values, and chooses lambda by
 * minimizing the Guerrero_CV criterion with Brent's method over a search interval. The
 * constructors reject negative input, then store lambda and the transformed copy of the series.
 * The static transform and itransform pairs treat lambda exactly 1 as the identity and lambda 0 as
 * log/exp. estimateParameter first detects a season length and then searches lambda in [-2, 2].
 */
package com.ibm.research.time_series.forecasting.algorithms.BATS;

import com.ibm.research.time_series.forecasting.util.IRegularSeasonSelector;
import com.ibm.research.time_series.forecasting.util.PMUtilities;

import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.univariate.BrentOptimizer;
import org.apache.commons.math3.optim.univariate.SearchInterval;
import org.apache.commons.math3.optim.univariate.UnivariateObjectiveFunction;
import org.apache.commons.math3.optim.univariate.UnivariatePointValuePair;
import org.apache.commons.math3.stat.descriptive.rank.Min;

public class BoxCox {
	private final Min minCalculator = new Min();
		
	public final double lambda;
	public final double[] transformedValues;
	private final double[] originalValues;
	
	/**
	 * Boxed so that compareTo can test for exactly 1.0, the lambda for which the transforms return
	 * their input unchanged.
	 */
	private static final Double UNIT_LAMBDA = 1.0;
	
	
	public BoxCox(double y[], double lambda) {			
		// Only negatives fail this check. A zero passes here but still makes transform throw
		// unless lambda is 1.
		final double min = minCalculator.evaluate(originalValues = y);
	
		if(min < 0) {
			throw new IllegalArgumentException("negative values not allowed");
		}
		
		this.lambda = lambda;
		this.transformedValues = BoxCox.transform(originalValues, lambda);
	}
	

	/**
	 * optimizeLambda is static because it must run before the delegated this(...) call.
	 */
	public BoxCox(double y[], int period, double lambdaLow, double lambdaHigh, int max_iter) {
		// find the bestLambda
		this(y, optimizeLambda(y, period, lambdaLow, lambdaHigh, max_iter));
	}

	private static double optimizeLambda(double y[], int period, double lambdaLow, double lambdaHigh, int max_iter) {
		Guerrero_CV g_cv = new Guerrero_CV(y, period);

		// Relative and absolute convergence tolerances, both 1e-12.
		BrentOptimizer optimizer = new BrentOptimizer(1e-12, 1e-12);

		// max_iter caps the number of objective evaluations, not the number of iterations.
		UnivariatePointValuePair val = optimizer.optimize(new MaxEval(max_iter), new UnivariateObjectiveFunction(g_cv),
				new InitialGuess(new double[] { 0.5 }), GoalType.MINIMIZE,
				new SearchInterval(lambdaLow, lambdaHigh));
		return val.getPoint();
	}
	
	
	static public double[] transform(double[] x, double lambda) {		
		// Returns the caller's own array rather than a copy, and skips the positivity check.
		if(UNIT_LAMBDA.compareTo(lambda) == 0) {
			return x;
		}
		  
		double result[] = new double[x.length];
	
	    for (int i = 0; i < x.length; i++) {
	    	// Example: x=4 and lambda=0.5 give (2-1)/0.5 = 2.
	    	if(x[i] <= 0) {
	    		throw new IllegalArgumentException("Non-positive time series value(" + x[i] + ") given to Box-Cox transform");
	    	}
	    	
	      if (lambda == 0)
	        result[i] = Math.log(x[i]);
	      else
	        result[i] = (Math.pow(x[i], lambda) - 1) / lambda;
	    }

	    return result;
	  }
	
	static public double transform(double x, double lambda) {		
		if(UNIT_LAMBDA.compareTo(lambda) == 0) {
			return x;
		}
		  
    	if(x <= 0) {
    		throw new IllegalArgumentException("Non-positive time series value(" + x + ") given to Box-Cox transform");
    	}
    	
	    if (lambda == 0)
	        return Math.log(x);
	      else
	        return (Math.pow(x, lambda) - 1) / lambda;
	  }
	  

	/**
	 * Inverse of transform. Example: x=2 and lambda=0.5 give (2*0.5+1)^2 = 4. There is no domain
	 * check, so a negative x*lambda+1 with a fractional exponent yields NaN.
	 */
	static public double[] itransform(double [] x, double lambda) {
		if(Double.valueOf(1.0).compareTo(lambda) == 0) {
			return x;
		}
		  
		double result[] = new double[x.length];
	
	    for (int i = 0; i < x.length; i++) {
	    
	      if (lambda == 0)
	        result[i] = Math.exp(x[i]);
	      else
	        result[i] = Math.pow(x[i] * lambda + 1, 1 / lambda);
	    }

	    return result;
	  }
	
	static public double itransform(double x, double lambda) {
		if(Double.valueOf(1.0).compareTo(lambda) == 0) {
			return x;
		}
		  
	    if (lambda == 0)
	        return Math.exp(x);
	      else
	        return Math.pow(x * lambda + 1, 1 / lambda);
	}

	
	static public double estimateParameter(double [] y) {
		IRegularSeasonSelector seasonSelector = PMUtilities.getDefaultSeasonSelector();
		
		// The detected season length becomes the period that Guerrero_CV groups by.
		int period = seasonSelector.getSeasonLength(y, y.length);
												
		return BoxCox.optimizeLambda(y, period, -2.0, 2.0, 100);
	}

	
}
