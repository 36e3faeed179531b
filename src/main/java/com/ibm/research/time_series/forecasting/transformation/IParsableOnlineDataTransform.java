package com.ibm.research.time_series.forecasting.transformation;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.util.parsing.IParsableInstanceFactory;

/**
 * A reversible transform that can be created from a specification by the TransformParser.
 */
public interface IParsableOnlineDataTransform
		extends IReversibleDataTransform, IParsableInstanceFactory<IParsableOnlineDataTransform, PMException> {

	/**
	 * @return the arguments that {@link #initializeFromArguments(String[])} takes to create an
	 *         equal transform
	 */
	String[] getInitializationArguments();

	@Override
	IParsableOnlineDataTransform clone();
}
