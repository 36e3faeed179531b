/*
 * Runs the spectrum analysis tool's main through ToolRun on the test series "sales" and checks the
 * text it prints or writes: the header lines, the season of the row with the highest power, and
 * the usage text. The BeforeAll hook must point the repositories at the test data before any test
 * calls main. The peak helper reads every report row as "samplesPerSeason power" and keeps the
 * season of the largest power.
 */
package com.ibm.research.time_series.forecasting.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpectrumAnalysisTest {

	@BeforeAll
	static void data() {
		ToolRun.useTestData();
	}

	/** @return the samples per season of the strongest "samplesPerSeason power" row */
	private static double peak(String report) {
		// best starts at -1, so the first row with a power of 0 or more is taken; with no data
		// rows season stays NaN and the comparison against 12 fails.
		double best = -1, season = Double.NaN;
		for (String line : report.split("\n")) {
			// Header rows start with "#"; blank lines, such as the last one, carry no data.
			if (line.startsWith("#") || line.isBlank())
				continue;
			// A row is split on single spaces into f[0], the samples per season, and f[1], the
			// power.
			String[] f = line.trim().split(" ");
			// Strict ">" keeps the first of several rows with equal power.
			if (Double.parseDouble(f[1]) > best) {
				best = Double.parseDouble(f[1]);
				season = Double.parseDouble(f[0]);
			}
		}
		return season;
	}

	@Test
	void evalFindsTheSeasonOfAnIsoSeries() throws Exception {
		String out = ToolRun.run(SpectrumAnalysis::main, "-tsclass", ToolRun.ISO_REPOSITORY, "-tsname", "sales");
		assertTrue(out.startsWith("# Timeseries: sales\n# Timeseries_interval = 3600 Seconds"), out);
		// The tolerance of 0.5 lets a fractional season such as 11.8 still count as 12.
		assertEquals(12, peak(out), 0.5);
	}

	@Test
	void evalAllWritesTheWholeReportToAFileInOutdir(@TempDir Path dir) throws Exception {
		String out = ToolRun.run(SpectrumAnalysis::main, "-tsclass", ToolRun.ISO_REPOSITORY, "-mode", "evalall",
				"-outdir", dir.toString());
		// In evalall mode with -outdir nothing is printed; each series goes to "<name>.txt" in
		// that directory, here "sales.txt".
		assertEquals("", out);
		assertEquals(12, peak(Files.readString(dir.resolve("sales.txt"))), 0.5);
	}

	@Test
	void helpPrintsUsage() throws Exception {
		assertTrue(ToolRun.run(SpectrumAnalysis::main, "-help").startsWith("Usage: java " + SpectrumAnalysis.class.getName() + " -tsclass"));
	}
}
