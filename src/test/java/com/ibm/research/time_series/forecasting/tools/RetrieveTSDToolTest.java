/*
 * Runs RetrieveTSDTool in its get, getall and getfile modes against the file provider. It checks
 * the printed series, the choice of provider from the tsprovider.class property, and that both
 * file-writing modes produce the same file.
 */
package com.ibm.research.time_series.forecasting.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

@SuppressWarnings("deprecation")
class RetrieveTSDToolTest {

	@BeforeAll
	static void data() {
		ToolRun.useTestData();
	}

	@Test
	void getPrintsTheSeries() throws Exception {
		String out = ToolRun.run(RetrieveTSDTool::main, "-tsclass", ToolRun.FILE_PROVIDER, "-tsname", "sales");
		// The header lines come first, then each point as "time value " with a trailing space.
		assertTrue(out.contains("# Number_values_retrieved: 96\n# Time Values\n1699999200 100.0 \n1700002800 105.5 \n"), out);
	}

	@Test
	void providerFromPropertyWhenNoTsclass() throws Exception {
		// With no -tsclass given, the provider class comes from this property; it is cleared in
		// finally so other tests do not see it.
		System.setProperty("tsprovider.class", ToolRun.ISO_REPOSITORY);
		try {
			String out = ToolRun.run(RetrieveTSDTool::main, "-mode", "get", "-tsname", "sales");
			assertTrue(out.contains("# Number_values_retrieved: 96"), out);
		} finally {
			System.clearProperty("tsprovider.class");
		}
	}

	@Test
	void getAllAndGetFileWriteOneFilePerSeries(@TempDir Path dir) throws Exception {
		ToolRun.run(RetrieveTSDTool::main, "-tsclass", ToolRun.FILE_PROVIDER, "-mode", "getall", "-outdir", dir.toString());
		String all = Files.readString(dir.resolve("sales.txt"));
		// 96 points plus 6 other lines.
		assertEquals(96 + 6, all.split("\n").length);

		Path names = Files.writeString(dir.resolve("names"), "sales\n");
		Path out = Files.createDirectory(dir.resolve("out"));
		ToolRun.run(RetrieveTSDTool::main, "-tsclass", ToolRun.FILE_PROVIDER, "-mode", "getfile", "-tsnamesfile",
				names.toString(), "-outdir", out.toString());
		// getfile, reading the series names from a file, writes the same content that getall
		// wrote.
		assertEquals(all, Files.readString(out.resolve("sales.txt")));
	}
}
