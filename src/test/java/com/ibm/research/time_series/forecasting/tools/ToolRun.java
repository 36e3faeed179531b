package com.ibm.research.time_series.forecasting.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

/**
 * Runs a tool's main as a user would and returns what it printed on System.out. The test series
 * are in src/test/resources/forecasting: files/ (FileTSProvider, "epochSeconds value" lines) and
 * iso/ (ISO8601Repository CSV), each holding "sales", 96 hourly values with a 12 hour season.
 */
final class ToolRun {
	static final String FILE_PROVIDER = "com.ibm.research.time_series.forecasting.IO.file.internal.FileTSProvider";
	static final String ISO_REPOSITORY = "com.ibm.research.time_series.forecasting.IO.file.ISO8601Repository";

	interface Main {
		void run(String[] args) throws Exception;
	}

	static String dir(String name) {
		try {
			return new File(ToolRun.class.getResource("/forecasting/" + name).toURI()).getPath();
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Points the providers' properties at the test data. */
	static void useTestData() {
		System.setProperty("files.dir", dir("files"));
		System.setProperty("iso8601.dir", dir("iso"));
	}

	static String run(Main main, String... args) throws Exception {
		PrintStream saved = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
		try {
			main.run(args);
		} finally {
			System.setOut(saved);
		}
		return bytes.toString(StandardCharsets.UTF_8);
	}
}
