/*
 * Runs Modeler in eval mode on the sales file and on a generated series, counting the forecast
 * rows and checking each one against its actual value, and checks that -help prints usage.
 */
package com.ibm.research.time_series.forecasting.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ModelerTest {

	@BeforeAll
	static void data() {
		ToolRun.useTestData();
	}

	/** Checks that each "Date; Actual; forecast..." row has a forecast within tolerance. */
	private static int checkRows(String out, double tolerance) {
		int rows = 0;
		for (String line : out.split("\n")) {
			String[] f = line.split("; ");
			// Only rows with exactly three fields count; the header row, which also has three, is
			// skipped.
			if (f.length == 3 && !line.startsWith("Date")) {
				// The forecast field is trimmed before parsing.
				assertEquals(Double.parseDouble(f[1]), Double.parseDouble(f[2].trim()), tolerance, line);
				rows++;
			}
		}
		return rows;
	}

	@Test
	void evalTrainsOnFileSeriesAndForecastsTheRest() throws Exception {
		String out = ToolRun.run(Modeler::main, "-mode", "eval", "-tsclass", ToolRun.FILE_PROVIDER, "-tsname", "sales",
				"-model", "HWSAdditive(12)");
		assertTrue(out.contains("Date; Actual; Model #0(HWSAdditive)"), out);
		// 96 hourly values, trained on the first 75% of the time range: the last 24 are forecast
		assertEquals(24, checkRows(out, 0.5));
		assertTrue(out.endsWith("Exiting.\n"));
	}

	@Test
	void testModeUsesGeneratedSeries() throws Exception {
		// In -test mode, -tsname names a generated series instead of a stored one; the forecasts
		// must lie within 0.01.
		String out = ToolRun.run(Modeler::main, "-mode", "eval", "-test", "-tsname", "HWSAdditive amp=2.0");
		assertTrue(out.contains("Model #0(HWSAdditive)"), out);
		assertEquals(25, checkRows(out, 0.01));
	}

	@Test
	void helpPrintsUsage() throws Exception {
		assertTrue(ToolRun.run(Modeler::main, "-help").startsWith("Usage: java " + Modeler.class.getName()));
	}
}
