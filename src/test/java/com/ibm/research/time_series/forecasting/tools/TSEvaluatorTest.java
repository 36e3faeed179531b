/*
 * Runs the evaluator tool's main through ToolRun on the file-provider series "sales" and reads the
 * printed report. The tests check the header lines, the column per model and step, the "#
 * Average-Error" figure per model, that a -transform option gives the same result as a model spec
 * with "|transform", and that evalall and evalfile write the same per-series file. averageError
 * finds a model's figure by regex and fails the test when the line is absent.
 */
package com.ibm.research.time_series.forecasting.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TSEvaluatorTest {

	@BeforeAll
	static void data() {
		ToolRun.useTestData();
	}

	private static double averageError(String report, String model) {
		// The model name is quoted because names like "HWSAdditive(12)" or "RegularLinear|Log()"
		// contain regex characters; group 1 is the non-space token after the name.
		Matcher m = Pattern.compile("# Average-Error: " + Pattern.quote(model) + " (\\S+)").matcher(report);
		// The whole report is the failure message, so a missing line shows what was printed
		// instead.
		assertTrue(m.find(), report);
		return Double.parseDouble(m.group(1));
	}

	@Test
	void evalReportsErrorsPerModelAndStep() throws Exception {
		String out = ToolRun.run(TSEvaluator::main, "-tsclass", ToolRun.FILE_PROVIDER, "-tsname", "sales", "-model",
				"HWSAdditive(12),RegularLinear", "-steps", "1,3");
		assertTrue(out.contains("# Forecasting-ahead: 1 3"), out);
		// One column per model and step, models in the given order and steps inner, each suffixed
		// "(s=N)".
		assertTrue(out.contains("# Time Actual-values HWSAdditive(12)(s=1) HWSAdditive(12)(s=3) RegularLinear(s=1) RegularLinear(s=3)"));
		// the seasonal model fits the seasonal series, the line does not
		assertTrue(averageError(out, "HWSAdditive(12)") < 0.01);
		// The series is seasonal, so a straight line keeps an average error above 1 while the
		// seasonal model stays below 0.01.
		assertTrue(averageError(out, "RegularLinear") > 1);
	}

	@Test
	void singleStepValueIsUsed() throws Exception {
		String out = ToolRun.run(TSEvaluator::main, "-tsclass", ToolRun.FILE_PROVIDER, "-tsname", "sales", "-model",
				"RegularLinear", "-steps", "4", "-evaluator", "RMSE");
		assertTrue(out.contains("# Evaluator: RMSE"), out);
		// The trailing "\n" makes sure 4 is the only step listed.
		assertTrue(out.contains("# Forecasting-ahead: 4\n"), out);
	}

	@Test
	void transformOptionReachesTheModels() throws Exception {
		String option = ToolRun.run(TSEvaluator::main, "-tsclass", ToolRun.FILE_PROVIDER, "-tsname", "sales", "-model",
				"RegularLinear", "-transform", "Log()");
		String spec = ToolRun.run(TSEvaluator::main, "-tsclass", ToolRun.FILE_PROVIDER, "-tsname", "sales", "-model",
				"RegularLinear|Log()");
		// Exact equality: both runs must apply Log() to the same model in the same way.
		assertEquals(averageError(spec, "RegularLinear|Log()"), averageError(option, "RegularLinear"));
	}

	@Test
	void evalAllAndEvalFileWriteOneReportPerSeries(@TempDir Path dir) throws Exception {
		Path all = Files.createDirectory(dir.resolve("all"));
		ToolRun.run(TSEvaluator::main, "-tsclass", ToolRun.FILE_PROVIDER, "-mode", "evalall", "-model", "RegularAveraging(12)",
				"-outdir", all.toString());
		// With no -evaluator the report names MASE, and its first line comes before the series
		// name.
		assertTrue(Files.readString(all.resolve("sales.txt")).startsWith("# Evaluator: MASE\n# Timeseries: sales\n"));

		// The names file lists one series name per line.
		Path names = Files.writeString(dir.resolve("names.txt"), "sales\n");
		Path one = Files.createDirectory(dir.resolve("one"));
		ToolRun.run(TSEvaluator::main, "-tsclass", ToolRun.FILE_PROVIDER, "-mode", "evalfile", "-tsnamesfile",
				names.toString(), "-model", "RegularAveraging(12)", "-outdir", one.toString());
		// Both modes must produce byte-identical files for the same series and model.
		assertEquals(Files.readString(all.resolve("sales.txt")), Files.readString(one.resolve("sales.txt")));
	}

	@Test
	void helpPrintsUsage() throws Exception {
		// The usage text starts with the tool's fully qualified class name.
		assertTrue(ToolRun.run(TSEvaluator::main, "-help").startsWith("Usage: java " + TSEvaluator.class.getName()));
	}
}
