/*
 * Runs a JDBC-backed model repository end to end against a MariaDB database at a fixed local URL.
 * It builds the repository with driver and credentials from a temporary properties file, clears
 * the table, and stores one Holt-Winters model trained on a synthetic hourly series. It then
 * checks lookups by descriptor, by names and by ID, updates the stored model twice (the second
 * time after an explicit disconnect), and compares the stored update times and forecasts. Finally
 * it clears the table and checks that every lookup reports absence.
 */
package com.ibm.research.time_series.forecasting.IO.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.research.time_series.forecasting.IO.IRepositoryEntryID;
import com.ibm.research.time_series.forecasting.IO.memory.MemoryTSRepository;
import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.HW.HWSAdditive;
import com.ibm.research.time_series.forecasting.models.ForecastingModel;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.ITSDescriptor;
import com.ibm.research.time_series.forecasting.timeseries.RegularTimeseries;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The model repository against the local MariaDB (database pm, table TSMODEL from
 * src/main/resources/sql/tsmodel.sql, started by .ci/servers.sh).
 */
class JDBCModelRepositoryTest {
	/**
	 * Host, port and database are fixed, so the test only passes while a server answers at this
	 * address with the table in place.
	 */
	static final String URL = "jdbc:mariadb://127.0.0.1:3306/pm";
	/** Hourly points in milliseconds: the times are beyond the int range. */
	static final long START = 1_700_000_000_000L, HOUR = 3_600_000L;

	/**
	 * Value i is 100 + 0.5 per step plus a sine of period 12 taken at index from + i. Offsetting
	 * both value and time by from lets hourly(36, 12) continue hourly(0, 36) without a gap: its
	 * first point sits at START + 36 * HOUR.
	 */
	static RegularTimeseries hourly(int from, int count) {
		double[] values = new double[count];
		for (int i = 0; i < count; i++)
			values[i] = 100 + 0.5 * (from + i) + 10 * Math.sin(2 * Math.PI * (from + i) / 12);
		// HOUR is a long, so from * HOUR is computed in long arithmetic and cannot overflow even
		// though from is an int.
		return new RegularTimeseries(TimeUnits.MilliSeconds, START + from * HOUR, HOUR, values);
	}

	@Test
	void storesFindsUpdatesCountsAndClearsModels(@TempDir Path dir) throws Exception {
		// The URL comes from the constructor; driver, user and password from the properties file.
		Path props = Files.writeString(dir.resolve("pm.properties"),
				"jdbc.drivers=org.mariadb.jdbc.Driver\njdbc.username=pm\njdbc.password=pm\n");
		// setProperty returns the previous value, which the finally block puts back (or clears if
		// there was none), so a failing constructor does not leave the property pointing at the
		// temporary file.
		String saved = System.setProperty(JDBCConnectionUtility.JDBC_PROPERTIES_FILE_PROPERTY, props.toString());
		JDBCModelRepository repo;
		try {
			repo = new JDBCModelRepository(URL);
		} finally {
			if (saved == null)
				System.clearProperty(JDBCConnectionUtility.JDBC_PROPERTIES_FILE_PROPERTY);
			else
				System.setProperty(JDBCConnectionUtility.JDBC_PROPERTIES_FILE_PROPERTY, saved);
		}
		// Clearing first makes the count of 1 and the single-element ID arrays below independent
		// of rows left by earlier runs.
		repo.connect();
		repo.clear();
		// The descriptor names repository "meters" and series "load", which are the strings the
		// name-based lookup below must match.
		ITSDescriptor desc = new MemoryTSRepository("meters").put("load", hourly(0, 36));
		IForecastingModel model = new ForecastingModel(new HWSAdditive(false, 12, 2));
		model.updateModel(hourly(0, 36));
		IRepositoryEntryID id = repo.putModel(desc, model);
		String name = model.getModelIdentifier();

		assertEquals(1, repo.getModelCount());
		assertEquals(id, repo.getModel(desc, name));
		assertEquals(id, repo.getModel("meters", "load", name));
		assertNull(repo.getModel("meters", "load", "other"));
		assertArrayEquals(new IRepositoryEntryID[] { id }, repo.getModels(desc));
		assertArrayEquals(new IRepositoryEntryID[] { id }, repo.getAllModelIDs());
		assertEquals(desc, repo.getTSDescriptor(id));
		assertArrayEquals(new ITSDescriptor[] { desc }, repo.getAllModeledTS());
		// Storing a second model for the same descriptor and model identifier must fail with
		// PMException rather than overwrite.
		assertThrows(PMException.class, () -> repo.putModel(desc, model));
		// The last update time is that of the newest sample: 36 points from index 0 end at index
		// 35.
		assertEquals(START + 35 * HOUR, repo.getLastModelUpdateTime(id));

		// Indices 36 to 47 follow on directly, so the last update moves to START + 47 * HOUR.
		model.updateModel(hourly(36, 12));
		repo.updateModel(id, model);
		IForecastingModel stored = repo.getModel(id);
		assertEquals(START + 47 * HOUR, stored.getLastTimeUpdated());
		assertEquals(START + 47 * HOUR, repo.getLastModelUpdateTime(id));
		// The model read back must forecast like the in-memory one to 1e-9, showing the stored
		// state round-trips. The next check only asks it to be near the true series value, within
		// 0.5.
		assertEquals(model.forecastAt(START + 50 * HOUR), stored.forecastAt(START + 50 * HOUR), 1e-9);
		assertEquals(hourly(50, 1).getValues()[0], stored.forecastAt(START + 50 * HOUR), 0.5);
		assertEquals(1, repo.getModelCount());
		// an update connects by itself, as the other calls do
		repo.disconnect();
		// Indices 48 to 59 follow on again; updateModel is called while disconnected and must
		// still store the new last time, index 59.
		model.updateModel(hourly(48, 12));
		repo.updateModel(id, model);
		assertEquals(START + 59 * HOUR, repo.getLastModelUpdateTime(id));

		repo.clear();
		assertEquals(0, repo.getModelCount());
		// After a clear, lookups report absence as null for the arrays and models and as -1 for
		// the update time, not as empty results or exceptions.
		assertNull(repo.getModels(desc));
		assertNull(repo.getModel(id));
		assertEquals(-1, repo.getLastModelUpdateTime(id));
		repo.disconnect();
		assertFalse(repo.isConnected());
	}
}
