package com.ibm.research.time_series.forecasting.util;

import java.io.Serializable;

/**
 * Defines the regular seasons to use for certain models.
 */
public interface IRegularSeasonSelector extends Serializable, Cloneable {
	
	/**
	 * Return the seasonal length.
	 * @param y values to check.
	 * @return the regular seasonality.
	 */
	int getSeasonLength(double... y);
	
	/**
	 * Return the given seasonal length.
	 * @param m seasonality of data.
	 * @return the number of samples to return on the basis.
	 */
	int getRequiredSamples(int m);
	

	
	/**
	 * Redeclared with public access and a covariant return, so callers can copy a selector without
	 * a cast or a checked exception. Implementations must override it.
	 */
	IRegularSeasonSelector clone();
	int getSeasonLength(final double[] values, int offset);
	int[] getMultiSeasonLength(final int max, final double[] values, int lengthToTest);
	int[] getMultiSeasonLength(final int max, final double[] values, int lengthToTest, boolean checkFewerSeasons);

}
