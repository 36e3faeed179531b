package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;

import java.io.Serializable;
import java.util.Optional;

/**
 * Reader for unsorted text files, in which each line is parsed to an
 * observation by a given function.
 */
public class TextFileUnsortedTimeSeriesReader<T> extends UnsortedFileTimeSeriesReader<T> implements Serializable {


    /**
     * Lines for which this returns empty are left out of the buffer.
     */
    private UnaryMapFunction<String, Optional<Observation<T>>> observationOp;


    /**
     * Builds a new reader from a file. The first skipNumLines lines of the file are
     * ignored.
     * 
     * @param path
     *            the file's URI.
     * @param observationOp
     *            the function parsing a line to an observation.
     * @param skipNumLines
     *            the number of (first) lines to be ignored.
     */
    public TextFileUnsortedTimeSeriesReader(String path,
	    UnaryMapFunction<String, Optional<Observation<T>>> observationOp, int skipNumLines) {
	super(path, skipNumLines);
	this.observationOp = observationOp;
    }

    /**
     * final, so every subclass parses lines exactly as the supplied function does.
     */
    @Override
    final protected Optional<Observation<T>> parseObservation(String line) {   	
	return observationOp.evaluate(line);
    }
}
