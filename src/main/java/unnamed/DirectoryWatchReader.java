/*
 * Turns files newly created in a directory into a stream of text lines for a keyed time-series
 * reader. The constructor registers a watch for file creation, each poll reads every line of each
 * file created since the last poll, and parse turns a line into a keyed observation through the
 * given parser. The lines of all new files are returned together, file after file in event order.
 */
package unnamed;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.io.Utils;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.streaming.io.PullStreamMultiTimeSeriesReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

/**
 * Reads Time Series from files dropped into the directory given in the
 * constructor
 */
public final class DirectoryWatchReader<K, T> extends PullStreamMultiTimeSeriesReader {

	private String directory;
	private WatchKey watchKey;
	private UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> parser;

	/**
	 * 
	 * @param directory     directory in which files are dropped
	 * @param parser a function which produces a keyed observation from a single
	 *                      line of a file
	 */
	public DirectoryWatchReader(final String directory, final UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> parser) {
		this.directory = directory;

		final Path path = Paths.get(directory);
		try {
			// On failure the stack trace is printed and watchKey stays null, so every poll returns
			// no lines.
			this.watchKey = path.register(path.getFileSystem().newWatchService(), StandardWatchEventKinds.ENTRY_CREATE);
		} catch (final IOException e) {
			e.printStackTrace();
		}
		this.parser = parser;
	}

	@Override
	public final Iterator<String> poll() {
		if (this.watchKey == null) {
			return new ArrayList<String>().iterator();
		}
		final List<WatchEvent<?>> events = this.watchKey.pollEvents();
		final List<String> lines = new ArrayList<>();
		for (final WatchEvent<?> watchEvent : events) {
			// Only creation events name files to read; events of any other kind, such as overflow,
			// are skipped.
			if (watchEvent.kind() == StandardWatchEventKinds.ENTRY_CREATE) {
				final String fileName = watchEvent.context().toString();
				// The file path is the directory joined to the event's relative file name with a
				// slash.
				try (final BufferedReader reader = new BufferedReader(
						new InputStreamReader(Utils.inferInputStream(this.directory + "/" + fileName)))) {
					String line = null;
					while ((line = reader.readLine()) != null) {
						lines.add(line);
					}
				} catch (final IOException e) {
					// A failing file is reported and skipped; lines read from it before the
					// failure stay in the result.
					e.printStackTrace();
				}
			}
		}
		return lines.iterator();
	}

	public final Optional<Pair<K, Observation<T>>> parseLine(final String line) {
		return this.parser.evaluate(line);
	}

	@Override
	public final Optional<?> parse(final Object o) {
		return this.parseLine((String) o);
	}

}
