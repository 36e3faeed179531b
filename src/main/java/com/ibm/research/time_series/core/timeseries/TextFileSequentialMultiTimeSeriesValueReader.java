/*
 * Builds one value reader per key from a single text file whose lines parse to a key and a bare
 * value, with no time tick. populateMap scans every line to find the distinct keys. For each key
 * it then wraps the same path in a sequential value reader whose parser keeps only that key's
 * values, so each reader reads the file again.
 */
package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.io.MultiTimeSeriesReader;
import com.ibm.research.time_series.core.io.TimeSeriesReader;
import com.ibm.research.time_series.core.utils.Pair;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import unnamed.TextFileSequentialValueTimeSeriesReader;

class TextFileSequentialMultiTimeSeriesValueReader<K, T> extends MultiTimeSeriesReader<K, T> {

    private String path;
    private UnaryMapFunction<String, Optional<Pair<K, T>>> parseLine;
    private int skipNumLines;

    public TextFileSequentialMultiTimeSeriesValueReader(String path,
	    UnaryMapFunction<String, Optional<Pair<K, T>>> parseLine, int skipNumLines) {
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
	    // distinct relies on the key's equals and hashCode, and it also ensures that toMap never
	    // meets a duplicate key.
	    return lines.map(line -> parseLine.evaluate(line)).filter(Optional::isPresent).map(x -> x.get().left)
		    .distinct()
		    .map(collection -> new Pair<>(collection,
			    new TextFileSequentialValueTimeSeriesReader<T>(path, line -> {
				Optional<Pair<K, T>> item = parseLine.evaluate(line);
				if (item.isPresent() && item.get().left.equals(collection)) {
				    return item.map(x -> x.right);
				} else {
				    return Optional.empty();
				}
			    }, skipNumLines)))
		    .collect(Collectors.toMap(x -> x.left, x -> x.right));
	} catch (IOException e) {
	    // The trace is printed, and then the error is rethrown unchecked.
	    e.printStackTrace();
	    throw new UncheckedIOException(e);
	}
    }

}
