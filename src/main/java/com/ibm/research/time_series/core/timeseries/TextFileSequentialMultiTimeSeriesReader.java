/*
 * Splits one text file holding several keyed series into one reader per key. populateMap scans the
 * file once, parsing every line with parseLine and collecting the distinct keys. Each key then
 * gets a sequential text-file reader on the same path, whose line parser re-runs parseLine and
 * drops lines of other keys. The file is therefore read again by each key's reader, with
 * skipNumLines passed on to it.
 */
package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.io.MultiTimeSeriesReader;
import com.ibm.research.time_series.core.io.TimeSeriesReader;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.Pair;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import unnamed.TextFileSequentialTimeSeriesReader;

class TextFileSequentialMultiTimeSeriesReader<K, T> extends MultiTimeSeriesReader<K, T> {

    private String path;
    private UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> parseLine;
    private int skipNumLines;

    public TextFileSequentialMultiTimeSeriesReader(String path, UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> parseLine,
	    int skipNumLines) {
	this.path = path;
	this.parseLine = parseLine;
	this.skipNumLines = skipNumLines;
    }

    @Override
    public void close() {
	// Nothing to close
    }

    @Override
    public Map<K, TimeSeriesReader<T>> populateMap() {
	try (Stream<String> lines = Files.lines(Paths.get(path))) {
	    return lines.map(line -> parseLine.evaluate(line)).filter(Optional::isPresent).map(x -> x.get().left)
		    .distinct()
		    .map(collection -> new Pair<>(collection,
			    new TextFileSequentialTimeSeriesReader<T>(path,
				    line -> {
					Optional<Pair<K, Observation<T>>> item = parseLine.evaluate(line);
					// Example: lines parsed to keys a, b, a give keys a and b; the reader for a
					// keeps only the observations of the first and third lines.
					if (item.isPresent() && item.get().left.equals(collection)) {
					    return item.map(x -> x.right);
					} else {
					    return Optional.empty();
					}
				    }, skipNumLines)))
		    .collect(Collectors.toMap(x -> x.left, x -> x.right));
	} catch (IOException e) {
	    throw new UncheckedIOException(e);
	}
    }
}
