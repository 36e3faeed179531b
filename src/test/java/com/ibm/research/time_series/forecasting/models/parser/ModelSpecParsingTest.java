/*
 * Checks the three spec parsers. AlgorithmParser turns names with optional argument lists into
 * algorithm instances. ModelParser joins an algorithm, a transform and an optional timeline,
 * separated by "|", into a ForecastingModel, and also accepts a Name{transform}=parameters form.
 * TransformParser builds either one transform or a chain joined by ":".
 */
package com.ibm.research.time_series.forecasting.models.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.HW.HWSAdditive;
import com.ibm.research.time_series.forecasting.algorithms.parser.AlgorithmParser;
import com.ibm.research.time_series.forecasting.models.ForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;
import com.ibm.research.time_series.forecasting.transformation.IParsableOnlineDataTransform;
import com.ibm.research.time_series.forecasting.transformation.parser.TransformParser;
import com.ibm.research.time_series.forecasting.transformation.unary.LogTransform;
import com.ibm.research.time_series.forecasting.util.parsing.ParseException;

import org.junit.jupiter.api.Test;

class ModelSpecParsingTest {

	static String parsed(String spec) {
		// Parses the spec and returns the simple class name of the first instance.
		return AlgorithmParser.INSTANCE.parseInstances(spec).get(0).getClass().getSimpleName();
	}

	@Test
	void everyRegisteredFactoryBuildsItsAlgorithm() {
		// Spec names need not match class names (RegularARMA builds RegularARMAAlgorithm),
		// parentheses are optional, null is accepted as an argument, and "&" joins a nested list
		// of algorithms.
		String[][] specs = { { "RegularSegmentedAveraging(12)", "RegularSegmentedAveraging" },
				{ "RegularSegmentedLinear(12)", "RegularSegmentedLinear" }, { "HWSAdditive(-12)", "HWSAdditive" },
				{ "HWSAdditivePlus(12,3)", "HWSAdditivePlus" }, { "HWSMultiplicative(false,12)", "HWSMultiplicative" },
				{ "BATSAlgorithmPlus(true,null,48)", "BATSAlgorithmPlus" }, { "BATSAlgorithm(false,24)", "BATSAlgorithm" },
				{ "Averaging(5)", "Averaging" }, { "LinearRegression", "LinearRegression" }, { "RegularLinear(20)", "RegularLinear" },
				{ "RegularAveraging()", "RegularAveraging" }, { "RegularARMA(2,1)", "RegularARMAAlgorithm" },
				{ "RegularARIMA(1,1,1)", "RegularARIMAAlgorithm" },
				{ "RegularDynamicSelectionAlgorithm(5,RegularLinear&RegularAveraging(3))", "RegularDynamicSelectionAlgorithm" },
				{ "RegularStaticSelectionAlgorithm(20)", "RegularStaticSelectionAlgorithm" } };
		for (String[] spec : specs)
			assertEquals(spec[1], parsed(spec[0]), spec[0]);
		// A colon separates several algorithms in one spec, and the spaces around names and
		// brackets are ignored.
		assertEquals("Averaging,history=3", AlgorithmParser.INSTANCE.parseInstances(" RegularLinear : Averaging ( 3 ) ").get(1).toString());
		assertEquals("Unrecognized name: Nonesuch", assertThrows(ParseException.class, () -> parsed("Nonesuch(3)")).getMessage());
		// An unclosed bracket and an argument count that RegularLinear does not take are both
		// parse errors.
		assertThrows(ParseException.class, () -> parsed("RegularLinear(3"));
		assertThrows(ParseException.class, () -> parsed("RegularLinear(1,2)"));
	}

	@Test
	void modelSpecsJoinAlgorithmTransformAndTimeline() {
		// a timeline is given with an algorithm that is already set up
		ForecastingModel model = (ForecastingModel) ModelParser.INSTANCE.parse("RegularARIMA(1,0,0,10,0.7,12)|Log(1)|@(100,200,10)",
				TimeUnits.Seconds);
		assertEquals(100, model.getInitialTimeUpdated());
		assertEquals(200, model.getLastTimeUpdated());
		assertEquals(TimeUnits.Seconds, model.getTimeUnits());
		// Log(n) adds n before taking the log (Log(2) on 3 gives log 5 below), so this expects a
		// forecast of 11.4 in log space, inverted as exp(11.4) − 1.
		assertEquals(Math.exp(11.4) - 1, model.forecastAt(210), 1e-6);
		// the fields may come in either order, and the timeline may be left out
		ForecastingModel swapped = (ForecastingModel) ModelParser.INSTANCE.parse("RegularARIMA(1,0,0,10,0.7,12)|@(1,2,1)|Log");
		assertInstanceOf(LogTransform.class, swapped.getDataTransformer());
		assertEquals(2, swapped.getLastTimeUpdated());
		// Log with no argument list still builds a LogTransform.
		assertInstanceOf(LogTransform.class, ((ForecastingModel) ModelParser.INSTANCE.parse("RegularAveraging(3)|Log")).getDataTransformer());
		// the legacy form: Name{transform}=parameters
		ForecastingModel legacy = (ForecastingModel) ModelParser.INSTANCE.parse("HWSAdditive{Logarithmic}=24");
		assertEquals(24, ((HWSAdditive) legacy.getAlgorithm()).getSamplesPerSeason());
		assertInstanceOf(LogTransform.class, legacy.getDataTransformer());
		// Legacy parameters may be a comma-separated list.
		assertEquals("RegularSegmentedLinear", ModelParser.INSTANCE.parse("RegularSegmentedLinear=12,3").getAlgorithm().getAlgorithmName());
		// LinearRegression parses on its own above, but ModelParser rejects it with a PMException,
		// while an unknown name fails earlier with a ParseException.
		assertThrows(PMException.class, () -> ModelParser.INSTANCE.parse("LinearRegression"));
		assertThrows(ParseException.class, () -> ModelParser.INSTANCE.parse("Nonesuch|Log"));
	}

	@Test
	void transformSpecsBuildOneTransformOrAChain() {
		IParsableOnlineDataTransform log = TransformParser.INSTANCE.parse("Log(2)");
		assertInstanceOf(LogTransform.class, log);
		// 3 + 2 = 5, then the log is taken.
		assertEquals(Math.log(5), log.transform(0, 3).values[0], 1e-12);
		IParsableOnlineDataTransform chain = TransformParser.INSTANCE.parse("Flag(0):Bound(1,5)");
		assertEquals("Flag:Bound", chain.getTransformerName());
		// Bound(1,5) clamps 9 to 5, and Flag(0) turns a 0 into NaN; the chain's name joins its
		// parts with ":".
		assertEquals(5, chain.transform(0, 9).values[0]);
		assertTrue(Double.isNaN(chain.transform(0, 0).values[0]));
		// TransformParser wraps parse errors in a PMException whose message starts with "Parser
		// error: ".
		assertEquals("Parser error: Unrecognized name: Smooth", assertThrows(PMException.class, () -> TransformParser.INSTANCE.parse("Smooth(3)")).getMessage());
		assertThrows(PMException.class, () -> TransformParser.INSTANCE.parse("Swap(1)"));
	}
}
