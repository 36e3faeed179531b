/*
 * Thin subclass whose behavior comes from AbstractRegularDMLRXAlgorithm; its constructor hands an
 * MLRAlgorithmBuilder to that superclass.
 */
package com.ibm.research.time_series.forecasting.algorithms.linear;

import com.ibm.research.time_series.forecasting.algorithms.IRegularAlgorithmX;
import com.ibm.research.time_series.forecasting.algorithms.arimax.AbstractRegularDMLRXAlgorithm;

public class MLRAlgorithmX extends AbstractRegularDMLRXAlgorithm implements IRegularAlgorithmX {

	private static final long serialVersionUID = 2954293316079572614L;

	/**
	 * The builder's field initializers repeat these values rather than reading them.
	 */
	public static final boolean DEFAULT_DIFF_ALL_DATA = true;
	public static final boolean DEFAULT_DIFF_ETA = true;
	public static final boolean DEFAULT_DISABLE_DIFFERENCE = false;
	// Default used by new builders for ARMA on the target's residuals
	public static boolean armaResidualsofTarget = false;

	/**
	 * Protected, so only subclasses or code in this package can create one.
	 */
	protected MLRAlgorithmX(MLRAlgorithmBuilder builder) {
		super(builder);
	}
}
