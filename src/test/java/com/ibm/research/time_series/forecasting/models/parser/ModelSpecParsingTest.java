package com.ibm.research.time_series.forecasting.models.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.BATS.BATSAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.BATS.BATSAlgorithmPlus;
import com.ibm.research.time_series.forecasting.algorithms.HW.HWSAdditive;
import com.ibm.research.time_series.forecasting.algorithms.HW.HWSAdditivePlus;
import com.ibm.research.time_series.forecasting.algorithms.HW.HWSMultiplicative;
import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.arima.RegularARIMAAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.arima.RegularARMAAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.average.Averaging;
import com.ibm.research.time_series.forecasting.algorithms.average.RegularAveraging;
import com.ibm.research.time_series.forecasting.algorithms.linear.LinearRegression;
import com.ibm.research.time_series.forecasting.algorithms.linear.RegularLinear;
import com.ibm.research.time_series.forecasting.algorithms.parser.AlgorithmParser;
import com.ibm.research.time_series.forecasting.algorithms.segmented.RegularSegmentedAveraging;
import com.ibm.research.time_series.forecasting.algorithms.segmented.RegularSegmentedLinear;
import com.ibm.research.time_series.forecasting.algorithms.selecting.RegularDynamicSelectionAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.selecting.RegularStaticSelectionAlgorithm;
import com.ibm.research.time_series.forecasting.models.ForecastingModel;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;
import com.ibm.research.time_series.forecasting.transformation.CompositeDataTransform;
import com.ibm.research.time_series.forecasting.transformation.IParsableOnlineDataTransform;
import com.ibm.research.time_series.forecasting.transformation.parser.TransformParser;
import com.ibm.research.time_series.forecasting.transformation.unary.LogTransform;
import com.ibm.research.time_series.forecasting.util.parsing.ParseException;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ModelSpecParsingTest {

	@Test
	void everyRegisteredFactoryBuildsItsAlgorithm() {
		Map<String, Class<?>> specs = Map.ofEntries(Map.entry("RegularSegmentedAveraging(12)", RegularSegmentedAveraging.class),
				Map.entry("RegularSegmentedLinear(12)", RegularSegmentedLinear.class), Map.entry("HWSAdditive(-12)", HWSAdditive.class),
				Map.entry("HWSAdditivePlus(12,3)", HWSAdditivePlus.class), Map.entry("HWSMultiplicative(false,12)", HWSMultiplicative.class),
				Map.entry("BATSAlgorithmPlus(true,null,48)", BATSAlgorithmPlus.class), Map.entry("BATSAlgorithm(false,24)", BATSAlgorithm.class),
				Map.entry("Averaging(5)", Averaging.class), Map.entry("LinearRegression", LinearRegression.class),
				Map.entry("RegularLinear(20)", RegularLinear.class), Map.entry("RegularAveraging()", RegularAveraging.class),
				Map.entry("RegularARMA(2,1)", RegularARMAAlgorithm.class), Map.entry("RegularARIMA(1,1,1)", RegularARIMAAlgorithm.class),
				Map.entry("RegularDynamicSelectionAlgorithm(5,RegularLinear&RegularAveraging(3))", RegularDynamicSelectionAlgorithm.class),
				Map.entry("RegularStaticSelectionAlgorithm(20)", RegularStaticSelectionAlgorithm.class));
		specs.forEach((spec, type) -> assertInstanceOf(type, AlgorithmParser.INSTANCE.parseInstances(spec).get(0), spec));
		List<IForecastingAlgorithm> chain = AlgorithmParser.INSTANCE.parseInstances(" RegularLinear : Averaging ( 3 ) ");
		assertEquals(2, chain.size());
		assertEquals("Averaging,history=3", chain.get(1).getAlgorithmIdentifier());
		ParseException unknown = assertThrows(ParseException.class, () -> AlgorithmParser.INSTANCE.parseInstances("Nonesuch(3)"));
		assertEquals("Unrecognized name: Nonesuch", unknown.getMessage());
		assertThrows(ParseException.class, () -> AlgorithmParser.INSTANCE.parseInstances("RegularLinear(3"));
		assertThrows(ParseException.class, () -> AlgorithmParser.INSTANCE.parseInstances("RegularLinear(1,2)"));
	}

	@Test
	void modelSpecsJoinAlgorithmTransformAndTimeline() {
		// a timeline is given with an algorithm that is already set up
		ForecastingModel model = (ForecastingModel) ModelParser.INSTANCE.parse("RegularARIMA(1,0,0,10,0.7,12)|Log(1)|@(100,200,10)",
				TimeUnits.Seconds);
		assertInstanceOf(RegularARIMAAlgorithm.class, model.getAlgorithm());
		assertEquals(100, model.getInitialTimeUpdated());
		assertEquals(200, model.getLastTimeUpdated());
		assertEquals(TimeUnits.Seconds, model.getTimeUnits());
		assertEquals(Math.exp(11.4) - 1, model.forecastAt(210), 1e-6);
		// the fields may come in either order, and the timeline may be left out
		ForecastingModel swapped = (ForecastingModel) ModelParser.INSTANCE.parse("RegularARIMA(1,0,0,10,0.7,12)|@(1,2,1)|Log");
		assertInstanceOf(LogTransform.class, swapped.getDataTransformer());
		assertEquals(2, swapped.getLastTimeUpdated());
		assertInstanceOf(LogTransform.class, ((ForecastingModel) ModelParser.INSTANCE.parse("RegularAveraging(3)|Log")).getDataTransformer());
		// the legacy form: Name{transform}=parameters
		IForecastingModel legacy = ModelParser.INSTANCE.parse("HWSAdditive{Logarithmic}=24");
		assertEquals(24, ((HWSAdditive) legacy.getAlgorithm()).getSamplesPerSeason());
		assertInstanceOf(LogTransform.class, ((ForecastingModel) legacy).getDataTransformer());
		assertInstanceOf(RegularSegmentedLinear.class, ModelParser.INSTANCE.parse("RegularSegmentedLinear=12,3").getAlgorithm());
		assertThrows(PMException.class, () -> ModelParser.INSTANCE.parse("LinearRegression"));
		assertThrows(ParseException.class, () -> ModelParser.INSTANCE.parse("Nonesuch|Log"));
	}

	@Test
	void transformSpecsBuildOneTransformOrAChain() {
		IParsableOnlineDataTransform log = TransformParser.INSTANCE.parse("Log(2)");
		assertInstanceOf(LogTransform.class, log);
		assertEquals(Math.log(5), log.transform(0, 3).values[0], 1e-12);
		IParsableOnlineDataTransform chain = TransformParser.INSTANCE.parse("Flag(0):Bound(1,5)");
		assertInstanceOf(CompositeDataTransform.class, chain);
		assertEquals(5, chain.transform(0, 9).values[0]);
		assertTrue(Double.isNaN(chain.transform(0, 0).values[0]));
		PMException unknown = assertThrows(PMException.class, () -> TransformParser.INSTANCE.parse("Smooth(3)"));
		assertEquals("Parser error: Unrecognized name: Smooth", unknown.getMessage());
		assertThrows(PMException.class, () -> TransformParser.INSTANCE.parse("Swap(1)"));
		assertNull(com.ibm.research.time_series.forecasting.models.parser.internal.ModelParser.parseModel("Nonesuch=3", TimeUnits.Seconds, null));
	}
}
