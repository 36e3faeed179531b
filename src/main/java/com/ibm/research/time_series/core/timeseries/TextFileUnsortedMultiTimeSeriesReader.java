/*
 * Splits a text file whose lines may be in any time order into one reader per key. populateMap
 * parses each line once to gather the distinct keys. It then gives each key an unsorted text-file
 * reader on the same path, whose parser discards the lines of other keys. Each such reader loads
 * only its own observations into a buffer the first time it is read or asked for its start or end.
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

class TextFileUnsortedMultiTimeSeriesReader<K, T> extends MultiTimeSeriesReader<K, T> {

    private String path;
    private UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> parseLine;
    private int skipNumLines;

    public TextFileUnsortedMultiTimeSeriesReader(String path,
	    UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> parseLine, int skipNumLines) {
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
	    // Filtering on isPresent means that lines the parser rejects add no key.
	    return lines.map(line -> parseLine.evaluate(line)).filter(Optional::isPresent).map(x -> x.get().left)
		    .distinct()
		    .map(collection -> new Pair<>(collection,
			    new TextFileUnsortedTimeSeriesReader<T>(path,
				    line -> {
					Optional<Pair<K, Observation<T>>> item = parseLine.evaluate(line);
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
