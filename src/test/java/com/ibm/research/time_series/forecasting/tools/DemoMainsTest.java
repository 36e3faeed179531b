/*
 * Runs demo main methods through ToolRun.run, which returns what they printed. The test checks the
 * parameter optimizer's final x, y and z values, that the multi-factory main prints nothing, and
 * the shape of the BATS main's comma-separated table.
 */
package com.ibm.research.time_series.forecasting.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.ibm.research.time_series.forecasting.algorithms.BATS.BATSAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.parser.factories.AbstractRegularMultiFactory;
import com.ibm.research.time_series.forecasting.util.optimizer.grid.ParameterOptimizer;

/** The library's demo mains run to their printout. */
class DemoMainsTest {

	@Test
	void parameterOptimizerFindsTheTarget() throws Exception {
		String out = ToolRun.run(ParameterOptimizer::main);
		// six rounds of zooming on x,y,z in [0,1] towards (0.123, 0.789, 0.5)
		for (String[] target : new String[][] { { "x", "0.123" }, { "y", "0.789" }, { "z", "0.5" } }) {
			// Captures the value from the printed DoubleParameter of each name.
			Matcher m = Pattern.compile(target[0] + "=DoubleParameter \\[name=" + target[0] + ", value=([^\\]]+)\\]").matcher(out);
			assertTrue(m.find(), out);
			// Each found value must lie within 0.01 of its target.
			assertEquals(Double.parseDouble(target[1]), Double.parseDouble(m.group(1)), 0.01);
		}
	}

	@Test
	void multiFactoryAndBatsMainsRun() throws Exception {
		assertEquals("", ToolRun.run(AbstractRegularMultiFactory::main));
		String out = ToolRun.run(BATSAlgorithm::main);
		assertTrue(out.startsWith("w1,w2,w3\n0.0,0.0,0.0\n") && out.endsWith("\nEND -w1,w2,w3\n"), out);
		// 602 lines, counting the header line and the closing END line.
		assertEquals(602, out.split("\n").length);
	}
}
