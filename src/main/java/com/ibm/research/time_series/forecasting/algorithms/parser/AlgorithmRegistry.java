/*
 * Holds the set of factories that turn parsed algorithm specs into forecasting algorithm
 * instances. The constructor registers a fixed list of built-in factory classes, then reads a
 * property naming further factories and adds those too. Every factory is an IAlgorithmFactory,
 * keyed by the parse ID it reports, and AlgorithmParser.INSTANCE is built over this registry's
 * INSTANCE. The property is read only once, while INSTANCE is being built, so changes made to it
 * after class load are not picked up.
 */
package com.ibm.research.time_series.forecasting.algorithms.parser;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.parser.factories.ARIMAFactory;
import com.ibm.research.time_series.forecasting.algorithms.parser.factories.ARMAFactory;
import com.ibm.research.time_series.forecasting.algorithms.parser.factories.AveragingFactory;
import com.ibm.research.time_series.forecasting.algorithms.parser.factories.BATSAlgorithmFactory;
import com.ibm.research.time_series.forecasting.algorithms.parser.factories.BATSAlgorithmPlusFactory;
import com.ibm.research.time_series.forecasting.algorithms.parser.factories.DynamicRegularMultiFactory;
import com.ibm.research.time_series.forecasting.algorithms.parser.factories.HWSAdditiveFactory;
import com.ibm.research.time_series.forecasting.algorithms.parser.factories.HWSAdditivePlusFactory;
import com.ibm.research.time_series.forecasting.algorithms.parser.factories.HWSMultiplicativeFactory;
import com.ibm.research.time_series.forecasting.algorithms.parser.factories.LinearRegressionFactory;
import com.ibm.research.time_series.forecasting.algorithms.parser.factories.RSAFactory;
import com.ibm.research.time_series.forecasting.algorithms.parser.factories.RSLFactory;
import com.ibm.research.time_series.forecasting.algorithms.parser.factories.RegularAveragingFactory;
import com.ibm.research.time_series.forecasting.algorithms.parser.factories.RegularLinearFactory;
import com.ibm.research.time_series.forecasting.algorithms.parser.factories.StaticRegularMultiFactory;
import com.ibm.research.time_series.forecasting.util.PMProperties;
import com.ibm.research.time_series.forecasting.util.parsing.BuilderRegistry;

public class AlgorithmRegistry extends BuilderRegistry<IForecastingAlgorithm, PMException> {

	/**
	 * Created eagerly at class load; the constructor below, including the property lookup, runs at
	 * that moment.
	 */
	public static AlgorithmRegistry INSTANCE = new AlgorithmRegistry();
	
	/**
	 * Key looked up in PMProperties to find extra factories to register beyond the built-in ones.
	 */
	public static final String FACTORIES_PROPERTY = "registry.algorithm.factories";
	
	protected AlgorithmRegistry() {
		// Add all instance providers / builders /parsers here
		register(RSAFactory.class);
		register(RSLFactory.class);
		register(HWSAdditiveFactory.class);
		register(HWSAdditivePlusFactory.class);
		register(HWSMultiplicativeFactory.class);
		register(BATSAlgorithmPlusFactory.class);
		register(BATSAlgorithmFactory.class);
		register(AveragingFactory.class);
		register(LinearRegressionFactory.class);
		register(RegularLinearFactory.class);
		register(RegularAveragingFactory.class);
		register(LinearRegressionFactory.class);
		register(ARMAFactory.class);
		register(ARIMAFactory.class);
		register(DynamicRegularMultiFactory.class);
		register(StaticRegularMultiFactory.class);
		// added configured algorithms
		String algorithms = null;
		// With the property unset, the registry holds only the built-in factories above.
		if ((algorithms = PMProperties.INSTANCE.getProperty(FACTORIES_PROPERTY)) == null)
			return;
		// Passes the configured value along with IAlgorithmFactory as the factory type expected of
		// each entry.
		addConfiguredAlgorithms(algorithms, IAlgorithmFactory.class);
	}

}
