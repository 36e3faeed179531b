package com.ibm.research.time_series.forecasting.util;

/**
 * A class implementing this interface allows other objects to be built via the build() method.
 *
 * 
 * @param <BUILT> is the type of the object returned by this builder.
 */
public interface IBuilder<BUILT> {

	BUILT build();
	
}
