package unnamed;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.streaming.io.PullStreamTimeSeriesReader;

import java.util.Iterator;
import java.util.Optional;

/**
 * Reads Time Series from files dropped into the directory given in the
 * constructor
 */
public final class DirectoryObservationReader<T> extends PullStreamTimeSeriesReader {

	private DirectoryWatchReader<Integer, T> reader;

	/**
	 * 
	 * @param directory     directory in which files are dropped
	 * @param parser a function which produces an observation from a single
	 *                      line of a file
	 */
	public DirectoryObservationReader(final String directory, final UnaryMapFunction<String, Optional<Observation<T>>> parser) {
		// Every observation is tagged with the fixed key 1, so all files feed one series.
		this.reader = new DirectoryWatchReader<>(directory, s -> parser.evaluate(s).map(o -> new Pair<>(1, o)));
	}

	@Override
	public final Iterator<String> poll() {
		return this.reader.poll();
	}

	@Override
	public final Optional<?> parse(final Object o) {
		// Drops that key again and returns only the observation.
		return this.reader.parseLine((String) o).map(p -> p.right);
	}

}
