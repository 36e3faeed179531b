/*
 * Singleton registry of the transform classes that the parser can build by name. The constructor
 * registers the seven built-in transform classes. It then adds any factories named in the
 * registry.transform.factories property, which are expected to produce
 * IParsableOnlineDataTransform.
 */
package com.ibm.research.time_series.forecasting.transformation.parser;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.transformation.IParsableOnlineDataTransform;
import com.ibm.research.time_series.forecasting.transformation.cleanse.FlagOutliersTransform;
import com.ibm.research.time_series.forecasting.transformation.cleanse.FlagTransform;
import com.ibm.research.time_series.forecasting.transformation.smooth.BoxFilter;
import com.ibm.research.time_series.forecasting.transformation.smooth.GaussianFilter;
import com.ibm.research.time_series.forecasting.transformation.unary.BoundTransform;
import com.ibm.research.time_series.forecasting.transformation.unary.LogTransform;
import com.ibm.research.time_series.forecasting.transformation.unary.SwapTransform;
import com.ibm.research.time_series.forecasting.util.PMProperties;
import com.ibm.research.time_series.forecasting.util.parsing.BuilderRegistry;

public class TransformRegistry extends BuilderRegistry<IParsableOnlineDataTransform, PMException> {
	/**
	 * Built once during class initialization; the private constructor prevents other instances.
	 */
	public static final TransformRegistry INSTANCE = new TransformRegistry();

	private TransformRegistry() {
		register(FlagTransform.class);
		register(BoxFilter.class);
		register(GaussianFilter.class);
		register(LogTransform.class);
		register(SwapTransform.class);
		register(FlagOutliersTransform.class);
		register(BoundTransform.class);

		// Without this property only the built-in transforms are available.
		String factories = PMProperties.INSTANCE.getProperty("registry.transform.factories");
		if (factories == null)
			return;
		addConfiguredAlgorithms(factories, IParsableOnlineDataTransform.class);
	}
}
