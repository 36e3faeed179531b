package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.io.TimeSeriesReader;
import com.ibm.research.time_series.core.io.Utils;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.Optional;

/**
 * Abstract class for parsing 'unsorted' times series data, i.e. a file in
 * which the lines may appear in any order. All parsed observations are loaded
 * into a buffer on first access.
 */
abstract class UnsortedFileTimeSeriesReader<T> implements TimeSeriesReader<T>, Serializable {

	/**
	 * buffer, start and end stay null until the first loadBuffer call, and are then set together.
	 */
	private ObservationCollection<T> buffer;
	private Long start;
	private Long end;
	private final String path;
	private final int skipNumLines;

	/**
	 * Constructs a file reader
	 * 
	 * @param path
	 *            The file's URI
	 * @param skipNumLines
	 *            The number of initial lines to be ignored.
	 */
	UnsortedFileTimeSeriesReader(String path, int skipNumLines) {
		this.path = path;
		this.skipNumLines = skipNumLines;
		this.buffer = null;
		this.start = null;
		this.end = null;
	}

	/**
	 * Parses a new 'line' to an observation.
	 * 
	 * @param txt
	 *            the input 'line' of text
	 * @return an Optional of the parsed observation
	 */
	protected abstract Optional<Observation<T>> parseObservation(String txt);

	/*
	 * @see
	 * com.ibm.research.time_series.core.io.TimeSeriesReader#read(long, long, boolean)
	 */
	@Override
	public Iterator<Observation<T>> read(long start, long end, boolean snapToValue) {
		// Loading is deferred to the first read so that constructing the reader touches no file.
		if (buffer == null) {
			loadBuffer();
		}
		if (buffer.isEmpty()) {
			// Returned early because floor and ceiling snapping need at least one observation.
			return Observations.<T>empty().iterator();
		} else {
			long queryStart = start;
			long queryEnd   = end;
			if (snapToValue) {
				queryStart = TimeSeriesReader.getFloor(buffer, start);
				queryEnd   = TimeSeriesReader.getCeiling(buffer, end);
			}
			// Both bounds are inclusive.
			return buffer.subSet(queryStart, true, queryEnd, true).iterator();
		}
	}

	/*
	 * @see com.ibm.research.time_series.core.io.TimeSeriesReader#close()
	 */
	@Override
	public void close() {
	}

	/*
	 * @see com.ibm.research.time_series.core.io.TimeSeriesReader#start()
	 */
	@Override
	public long start() {
		if (this.start == null) { // if either this.start or this.end is null, both are null
			loadBuffer();
		}
		return this.start;
	}

	/*
	 * @see com.ibm.research.time_series.core.io.TimeSeriesReader#end()
	 */
	@Override
	public long end() {
		if (this.end == null) { // if either this.start or this.end is null, both are null
			loadBuffer();
		}
		return this.end;
	}

	/**
	 * Loads all the points to the buffer.
	 */
	private void loadBuffer() {
		try {
			TSBuilder resultBuilder = Observations.newBuilder();
			try (InputStream inputStream = Utils.inferInputStream(path);
				 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {

			int counter = 0;
			// Stops early if the file has fewer lines than skipNumLines.
			while (counter < skipNumLines && reader.readLine() != null) {
				counter++;
			}

			String line;
			while ((line = reader.readLine()) != null) {
				Optional<Observation<T>> res = parseObservation(line);
				// Lines that parse to empty are ignored.
				res.ifPresent(resultBuilder::add);
			}
			}

			this.buffer = resultBuilder.result();

			// start and end are taken from the first and last buffered observations, not from the
			// first and last lines of the file; for no observations a start after the end.
			this.start = this.buffer.isEmpty() ? 1 : this.buffer.first().getTimeTick();
			this.end = this.buffer.isEmpty() ? 0 : this.buffer.last().getTimeTick();

		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

}
