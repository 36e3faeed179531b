/*
 * Runs the command-line tools against a real model repository, reached through a properties file
 * written at setup. Each test starts with an empty table and writes a prefix of the sales series
 * to a file that the file provider reads. It then runs a tool with System.out and System.err
 * captured and checks both the printout and the stored model through JDBCModelRepository. Tools
 * that loop are stopped by a println override that throws once a predicate accepts a line. Setup
 * saves the system properties it changes, and teardown puts them back.
 */
package com.ibm.research.time_series.forecasting.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.research.time_series.forecasting.IO.IRepositoryEntryID;
import com.ibm.research.time_series.forecasting.IO.jdbc.JDBCConnectionUtility;
import com.ibm.research.time_series.forecasting.IO.jdbc.JDBCModelRepository;
import com.ibm.research.time_series.forecasting.PMException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Modeler (once, continuous), Forecaster and DBTool against the local MariaDB (database pm, table
 * TSMODEL, started by .ci/servers.sh), found through a pm.properties file named by the
 * pm.properties.file system property. The series "sales" is a copy of the test series that the
 * tests cut short and extend.
 */
@Timeout(60)
class JdbcToolsTest {
	/**
	 * One temporary directory is shared by all the tests; it holds the properties file and the
	 * sales file.
	 */
	@TempDir
	static Path dir;
	/**
	 * Each line is "time value", with time in seconds, and comment lines are already dropped.
	 */
	static List<String> sales;
	static String savedProps, savedFilesDir;
	static final String MODELER = "Modeler";

	/** Thrown from println to stop a tool that prints forever. */
	static final class Stop extends RuntimeException {
	}

	@BeforeAll
	static void pointAtServer() throws IOException {
		Logger.getLogger("").getHandlers(); // the log handler keeps the real System.err
		sales = Files.readAllLines(Path.of(ToolRun.dir("files"), "sales")).stream()
				.filter(l -> !l.startsWith("#")).collect(Collectors.toList());
		Path props = Files.writeString(dir.resolve("pm.properties"), "jdbc.drivers=org.mariadb.jdbc.Driver\n"
				+ "jdbc.url=jdbc:mariadb://127.0.0.1:3306/pm\njdbc.username=pm\njdbc.password=pm\n");
		// setProperty returns the previous value, which is kept so that teardown can restore it or
		// clear it.
		savedProps = System.setProperty(JDBCConnectionUtility.JDBC_PROPERTIES_FILE_PROPERTY, props.toString());
		savedFilesDir = System.setProperty("files.dir", dir.toString());
	}

	@AfterAll
	static void restore() {
		// Leaves the shared table empty after the last test.
		clearTable();
		restore(JDBCConnectionUtility.JDBC_PROPERTIES_FILE_PROPERTY, savedProps);
		restore("files.dir", savedFilesDir);
	}

	/**
	 * A null saved value means the property was unset before, so it is cleared rather than set.
	 */
	static void restore(String key, String value) {
		if (value == null)
			System.clearProperty(key);
		else
			System.setProperty(key, value);
	}

	@BeforeEach
	void clean() {
		// Tests count models and read the only model's update time, so each one needs an empty
		// table.
		clearTable();
	}

	static void clearTable() {
		JDBCModelRepository repo = new JDBCModelRepository();
		repo.connect();
		repo.clear();
		repo.disconnect();
	}

	static void writeSales(int points) {
		try {
			// Rewrites the file with only the first points of the series, so a later call with
			// more points looks like new data arriving.
			Files.write(dir.resolve("sales"), sales.subList(0, points));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static long time(int point) {
		return Long.parseLong(sales.get(point).split(" ")[0]);
	}

	static double value(int point) {
		return Double.parseDouble(sales.get(point).split(" ")[1]);
	}

	/** Runs a tool, returning what it printed on System.out and System.err, until stop accepts a line. */
	static String run(Predicate<String> stop, ToolRun.Main main, String... args) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream saved = System.out, savedErr = System.err;
		// Autoflush is on, and the buffer is decoded as UTF-8 below, matching how it was written.
		PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8) {
			@Override
			public void println(String line) {
				super.println(line);
				if (stop.test(line))
					throw new Stop();
			}
		};
		System.setOut(out);
		// Errors go to the same buffer, so the two streams are interleaved in the order they were
		// printed.
		System.setErr(out);
		try {
			main.run(args);
		} catch (Stop e) {
			// stopped after the line it waited for
		} finally {
			// The finally block restores both streams even when an exception other than Stop
			// passes out of the tool.
			System.setOut(saved);
			System.setErr(savedErr);
		}
		return bytes.toString(StandardCharsets.UTF_8);
	}

	static String modeler(Predicate<String> stop, String... args) throws Exception {
		// Every Modeler run reads the series "sales" from the file provider; the caller's
		// arguments are appended.
		String[] all = { "-tsclass", ToolRun.FILE_PROVIDER, "-tsname", "sales" };
		String[] joined = java.util.Arrays.copyOf(all, all.length + args.length);
		System.arraycopy(args, 0, joined, all.length, args.length);
		return run(stop, Modeler::main, joined);
	}

	static String storeModel(int points) throws Exception {
		writeSales(points);
		// A predicate that never stops, because once mode exits by itself.
		return modeler(l -> false, "-mode", "once", "-model", "HWSAdditive(12)");
	}

	static int count() {
		JDBCModelRepository repo = new JDBCModelRepository();
		repo.connect();
		try {
			return repo.getModelCount();
		} finally {
			repo.disconnect();
		}
	}

	/** Last update time of the only stored model. */
	static long lastUpdate() {
		JDBCModelRepository repo = new JDBCModelRepository();
		repo.connect();
		try {
			IRepositoryEntryID[] ids = repo.getAllModelIDs();
			// The tests store at most one model, so more than one is a failure.
			assertEquals(1, ids.length);
			return repo.getLastModelUpdateTime(ids[0]);
		} finally {
			repo.disconnect();
		}
	}

	@Test
	void modelerOnceStoresTheModelThenUpdatesItWithLaterPoints() throws Exception {
		writeSales(60);
		// Without a stored model or a -model argument, there is nothing to train.
		assertFalse(modeler(l -> false, "-mode", "once").contains("Updating"));
		assertEquals(0, count()); // no stored model and no -model: nothing to train

		String out = storeModel(60);
		assertTrue(out.startsWith("Updating time series: (rep=File, ts=sales)\nUpdated model: Forecasting Model"), out);
		// The model is reported as updated through the last point, formatted with the default
		// DateFormat from seconds times 1000.
		assertTrue(out.endsWith(", through " + DateFormat.getDateTimeInstance().format(new Date(time(59) * 1000))
				+ "\nExiting.\n"), out);
		assertEquals(time(59), lastUpdate());

		writeSales(96);
		// The second run has no -model, so it updates the stored model with points 60..95.
		assertTrue(modeler(l -> false, "-mode", "once").contains("Updated model: "));
		assertEquals(time(95), lastUpdate());
	}

	@Test
	void modelerContinuousUpdatesEveryRound() throws Exception {
		writeSales(60);
		int[] rounds = { 0 };
		long start = System.nanoTime();
		// new points arrive before the second round; the third round is stopped
		String out = modeler(line -> {
			if (line.startsWith("Updating time series") && ++rounds[0] == 2)
				writeSales(96);
			return rounds[0] == 3;
		}, "-mode", "continuous", "-sec", "1", "-model", "HWSAdditive(12)");
		// Three rounds with -sec 1 mean at least two one-second waits.
		assertTrue(System.nanoTime() - start >= 2_000_000_000L);
		// Splitting on the marker gives one more piece than there are matches, so exactly two
		// updates ran.
		assertEquals(2, out.split("Updated model: ").length - 1, out);
		assertEquals(time(95), lastUpdate());
	}

	@Test
	void forecasterPrintsFromTheStoredModel() throws Exception {
		storeModel(60);
		int[] n = { 0 };
		// Forecast rows contain a tab followed by a space. n keeps counting across both runs, but
		// the modulo makes each run stop after its own third row.
		Predicate<String> third = l -> l.contains("\t ") && ++n[0] % 3 == 0;
		// The one-hour interval matches the hourly series, so the rows fall on points 60, 61 and
		// 62.
		String out = run(third, Forecaster::main, "-tsname", "sales", "-interval", "1:00:00");
		String[] rows = out.split("\n");
		assertTrue(rows[0].startsWith("Forecasting from model:HWSAdditive=12 "), out);
		// One header row plus three forecast rows.
		assertEquals(4, rows.length, out);
		DateFormat fmt = DateFormat.getDateTimeInstance();
		for (int i = 1; i <= 3; i++) {
			String[] f = rows[i].split("\t ");
			assertEquals(fmt.format(new Date(time(59 + i) * 1000)), f[0]);
			assertEquals(value(59 + i), Double.parseDouble(f[1]), 0.5, rows[i]);
		}
		String model = rows[0].substring("Forecasting from model:".length());
		// 3600 s is the same interval as 1:00:00; naming the source and the model spec from the
		// header must reproduce the same output.
		assertEquals(out, run(third, Forecaster::main, "-tsname", "sales", "-source", "File", "-model", model, "-interval", "3600"));

		// A series with no stored model prints the lookup keys, with null for the ones not given.
		assertEquals("No model for source=null, tsname=other, model=null\n", run(l -> false, Forecaster::main, "-tsname", "other"));
		assertTrue(run(l -> false, Forecaster::main, "-tsname", "sales", "-source", "File", "-model", "other")
				.endsWith("No model for source=File, tsname=sales, model=other\n"));
	}

	@Test
	void dbToolListsClearsAndAnswersExportImport() throws Exception {
		storeModel(60);
		// Starts at 1 so that 0 proves doMain set it.
		int[] code = { 1 };
		ToolRun.Main dbtool = a -> code[0] = DBTool.doMain(a);
		String list = run(l -> false, dbtool, "-list");
		assertEquals(0, code[0]);
		assertTrue(list.startsWith("Models in repository: 1\nModel 0 for time series (rep=File, ts=sales): Forecasting Model"), list);
		// "-list all" prints the same as "-list".
		assertEquals(list, run(l -> false, dbtool, "-list", "all"));
		run(l -> false, dbtool, "-clear", "model");
		assertEquals(0, code[0]);
		assertEquals(0, count());

		storeModel(60);
		run(l -> false, dbtool, "-clear", "all");
		assertEquals(0, count());
		assertEquals("Models in repository: 0\n", run(l -> false, dbtool, "-list"));

		assertEquals("NOT YET IMPLEMENTED\n", run(l -> false, dbtool, "-export", "model"));
		assertEquals(-1, code[0]);
		code[0] = 1;
		assertEquals("NOT YET IMPLEMENTED\n", run(l -> false, dbtool, "-import", "model"));
		assertEquals(-1, code[0]);
		// command-line connection settings override the properties file
		assertThrows(PMException.class, DBTool.getModelRepository(new String[] { "-password", "wrong" })::connect);
		assertThrows(PMException.class, () -> DBTool.doMain(new String[] { "-list", "-password", "wrong" }));
	}
}
