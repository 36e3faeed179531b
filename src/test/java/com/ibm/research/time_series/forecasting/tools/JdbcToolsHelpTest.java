/*
 * Checks that Forecaster and DBTool print their usage for -help, and that DBTool.doMain returns 0
 * for it.
 */
package com.ibm.research.time_series.forecasting.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The database tools print their usage without touching a database. */
class JdbcToolsHelpTest {

	@Test
	void forecasterAndDbToolHelp() throws Exception {
		assertTrue(ToolRun.run(Forecaster::main, "-help").startsWith("Usage: java " + Forecaster.class.getName()));
		// Starts at −2 so the assertion proves that doMain wrote the code.
		int[] code = { -2 };
		String out = ToolRun.run(args -> code[0] = DBTool.doMain(args), "-help");
		assertEquals(0, code[0]);
		assertTrue(out.startsWith("Usage: java " + DBTool.class.getName()), out);
	}
}
