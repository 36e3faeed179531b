/*
 * Reads a time series stored as text, one parsed pair per line, from a path opened through
 * Utils.inferInputStream. The iterators returned by read share a single forward-only line iterator
 * and one observation cache. Lines consumed by one read are therefore not read again by a later
 * read; they reach it only through the cache. start and end open the file separately and leave the
 * shared iterator untouched.
 */
package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.io.TimeSeriesReader;
import com.ibm.research.time_series.core.io.Utils;
import com.ibm.research.time_series.core.io.partitioner.TSPartitionerUtils;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.OptionalLong;

import org.apache.commons.io.LineIterator;
import org.apache.commons.io.input.ReversedLinesFileReader;

public class CompressedTimeSeriesReader<T> implements TimeSeriesReader<T> {
	/**
	 * Opened once in the constructor and only ever advanced; close expects this to be a
	 * LineIterator.
	 */
	Iterator<String> lines;
	/**
	 * Receives one observation for each line that any read iterator parses, and read consults it
	 * before reading more lines.
	 */
	MutableObservationCollection<T> observations;
	UnaryMapFunction<String, Pair<Long[], T>> parser;
	private String path;

	public CompressedTimeSeriesReader(String path, UnaryMapFunction<String, Pair<Long[], T>> parser) {
		this.path = path;
		InputStream stream = Utils.inferInputStream(path);
		this.lines = new LineIterator(new InputStreamReader(stream));
		this.observations = new MutableObservationCollection<>();
		this.parser = parser;
	}

	@Override
	public long start() {
		long startTS = Long.MIN_VALUE;
		// Only the first line's left[0] is read here; on an IOException the stack trace is printed
		// and Long.MIN_VALUE is returned.
		try (BufferedReader f = new BufferedReader(new InputStreamReader(Utils.inferInputStream(path)))) {
			Pair<Long[], T> p = parser.evaluate(f.readLine());
			startTS = p.left[0];

		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return startTS;
	}

	@Override
	public long end() {
		// Long.MAX_VALUE remains the result if either branch below fails with an IOException.
		long endTS = Long.MAX_VALUE;
		// For a positive text file type the end is left[1] found by getStartEndTs; otherwise it is
		// left[1] of the last line, read backwards.
		if (Utils.getTextFileType(path) > 0) {
			try {
				long[] startEndTS = TSPartitionerUtils.getStartEndTs(path, s -> {
					Pair<Long[], T> p = parser.evaluate(s);
					return OptionalLong.of(p.left[1]);

				});
				endTS = startEndTS[1];
			} catch (IOException e) {

				e.printStackTrace();
			}

		} else {
			try (ReversedLinesFileReader fr = new ReversedLinesFileReader(new File(path))) {
				Pair<Long[], T> p = parser.evaluate(fr.readLine());
				endTS = p.left[1];
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return endTS;
	}

	/**
	 * The read() method is expected to read the time series from underlying
	 * persistent store till the past observations in memory are complete
	 */
	@Override
	public Iterator<Observation<T>> read(long startTS, long endTS, boolean snapToDataRange) {
		ObservationCollection<T> observationsInMemory = Observations.empty();
		if (!observations.isEmpty()) {
			if (snapToDataRange)
				observationsInMemory = observations.subSet(TimeSeriesReader.getFloor(observations, startTS), true,
						TimeSeriesReader.getCeiling(observations, endTS), true);
			else
				observationsInMemory = observations.subSet(startTS, true, endTS, true);
			// When the cached subset already reaches endTS, the result comes from memory alone and
			// no further lines are read.
			if (!observationsInMemory.isEmpty() && observationsInMemory.last().getTimeTick() >= endTS)
				return observationsInMemory.iterator();
		}
		Iterator<Observation<T>> memoryIterator = observationsInMemory.iterator();
		// serves the in-memory observations first, then continues reading lines from the source
		return new CompressedTimeSeriesReader$1(this, memoryIterator, startTS, endTS);
	}

	@Override
	public void close() {
		// The cast holds because the constructor always stores a LineIterator in this field.
		LineIterator.closeQuietly((LineIterator) lines);
	}

}
