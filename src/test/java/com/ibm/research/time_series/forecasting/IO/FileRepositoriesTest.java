/*
 * Checks file-backed series providers and model repositories from the forecasting package. A
 * FileTSProvider reads files of epoch seconds and values from a directory, and an
 * ISO8601Repository writes a series and reads it back unchanged. A SynchronizedModelRepository
 * stores models in a memory repository and, on each read, compares them with the provider's data.
 * Every test works in its own JUnit temporary directory.
 */
package com.ibm.research.time_series.forecasting.IO;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.research.time_series.forecasting.IO.file.ISO8601Repository;
import com.ibm.research.time_series.forecasting.IO.file.internal.FileTSProvider;
import com.ibm.research.time_series.forecasting.IO.memory.MemoryModelRepository;
import com.ibm.research.time_series.forecasting.algorithms.HW.HWSAdditive;
import com.ibm.research.time_series.forecasting.algorithms.linear.RegularLinear;
import com.ibm.research.time_series.forecasting.models.ForecastingModel;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.ITSDescriptor;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileRepositoriesTest {

	/**
	 * The first tick in epoch seconds, and the one-hour step in seconds.
	 */
	static final long START = 1_700_000_000L, HOUR = 3600;

	/** "epochSeconds value" lines for the first n hours of a daily season. */
	static String lines(int n) {
		// Each line holds a tick then a value; the leading # line is not read as a value, since 48
		// lines yield 48 values.
		StringBuilder b = new StringBuilder("# hourly\n");
		for (int i = 0; i < n; i++)
			b.append(START + i * HOUR).append(' ').append(value(i)).append('\n');
		return b.toString();
	}

	/**
	 * A rise of 0.5 per hour plus a sine with a period of 12 hours, around a base of 100.
	 */
	static double value(int i) {
		return 100 + 0.5 * i + 10 * Math.sin(2 * Math.PI * i / 12);
	}

	@Test
	void providersReadAndTheIsoRepositoryWrites(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("load"), lines(48));
		FileTSProvider files = new FileTSProvider(dir.toString());
		ITSDescriptor load = files.getDescriptor("load");
		ITimeseries all = files.getAllValuesForTS(load);
		assertEquals(48, all.getValueCount());
		assertEquals(TimeUnits.Seconds, all.getTimeUnits());
		// Consecutive ticks are one hour apart, so that is the average interval.
		assertEquals(HOUR, files.getAverageInterval(load));
		// the range is inclusive, and -1 is an open end
		assertEquals(3, files.getTSValues(load, START + 10 * HOUR, START + 12 * HOUR).getValueCount());
		assertEquals(8, files.getTSValues(load, START + 40 * HOUR, -1).getValueCount());
		assertNull(files.getTSValues(load, START + 12 * HOUR, START));

		ISO8601Repository iso = new ISO8601Repository(dir.resolve("iso").toString());
		iso.connect();
		// The series is stored under a path-like name and must read back with identical ticks and
		// values.
		iso.put("site/load", all);
		ITSDescriptor written = iso.getDescriptor("site/load");
		ITimeseries back = iso.getAllValuesForTS(written);
		assertArrayEquals(all.getTimeline().getTimeValues(), back.getTimeline().getTimeValues());
		assertArrayEquals(all.getValues(), back.getValues(), 1e-9);
		assertEquals(8, iso.getTSValues(written, START + 40 * HOUR, -1).getValueCount());
		assertEquals(1, iso.tsCount());
		// remove reports success, and the descriptor then no longer exists.
		assertTrue(iso.remove("site/load"));
		assertFalse(iso.exists(written));
	}

	@Test
	void synchronizedRepositoryBringsModelsUpToDate(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("load"), lines(48));
		FileTSProvider files = new FileTSProvider(dir.toString());
		MemoryModelRepository memory = new MemoryModelRepository();
		SynchronizedModelRepository repository = new SynchronizedModelRepository(memory, files);
		repository.connect();
		assertTrue(repository.isConnected());
		ITSDescriptor load = files.getDescriptor("load");
		ForecastingModel model = new ForecastingModel(new HWSAdditive(false, 12, 2));
		// The model is fitted on all 48 hours before being stored.
		model.updateModel(files.getAllValuesForTS(load));
		IRepositoryEntryID id = repository.putModel(load, model);
		assertEquals(load, repository.getTSDescriptor(id));

		// the series grows by a day; reading the model feeds it the new points and stores it back
		Files.writeString(file, lines(72));
		// With 72 hours in the file, the last update moves to hour 71, and the forecast for hour
		// 72 matches the generating function within 1e-6.
		IForecastingModel fresh = repository.getModel(id);
		assertEquals(START + 71 * HOUR, fresh.getLastTimeUpdated());
		assertEquals(value(72), fresh.forecastAt(START + 72 * HOUR), 1e-6);
		// The updated model is written back into the memory repository in place of the old one.
		assertSame(fresh, memory.getModel(id));
		assertEquals(1, repository.getModelCount());
		// nothing new: the model is returned as stored
		assertSame(fresh, repository.getModel(id));

		ModelRepositoryProxy proxy = new ModelRepositoryProxy(memory);
		// The proxy over the same memory store finds the entry by source name, series name and
		// model identifier; clearing it empties what the repository counts as well.
		assertEquals(id, proxy.getModel(load.getDataSourceName(), "load", fresh.getModelIdentifier()));
		proxy.clear();
		assertEquals(0, repository.getModelCount());
	}

	@Test
	void synchronizedRepositoryUpdatesAModelWhoseIdentifierChanges(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("load"), lines(48));
		FileTSProvider files = new FileTSProvider(dir.toString());
		MemoryModelRepository memory = new MemoryModelRepository();
		SynchronizedModelRepository repository = new SynchronizedModelRepository(memory, files);
		ITSDescriptor load = files.getDescriptor("load");
		// the identifier of a line carries its fitted intercept and slope
		ForecastingModel model = new ForecastingModel(new RegularLinear());
		model.updateModel(files.getAllValuesForTS(load));
		IRepositoryEntryID id = repository.putModel(load, model);
		Files.writeString(file, lines(72));
		// The model count stays at 1 after the refit, so the updated model replaces the stored
		// entry instead of being added next to it.
		assertEquals(START + 71 * HOUR, repository.getModel(id).getLastTimeUpdated());
		assertEquals(1, repository.getModelCount());
	}
}
