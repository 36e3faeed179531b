/*
 * Adapts the multi-series file reader to a single series by tagging each parsed observation with
 * the constant key 1. poll, parse and isFinished all delegate to the wrapped reader.
 */
package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

public class FilePullStreamTimeSeriesReader<T> extends PullStreamTimeSeriesReader<String, T>
{
	/**
	 * Wrapped reader that does the actual file reading, queueing and optional sorting.
	 */
	public FilePullStreamMultiTimeSeriesReader<Integer, T> reader;
	
	public FilePullStreamTimeSeriesReader(List<String> filePaths, UnaryMapFunction<String, Optional<Observation<T>>> parseFunction, boolean sortBeforeRead) 
	{
		// Every observation gets key 1, so the wrapped reader sees exactly one series; parse
		// strips the key off again.
		reader = new FilePullStreamMultiTimeSeriesReader<>(
				filePaths,
				(String line) -> parseFunction.evaluate(line).map(obs -> new Pair<>(1, obs)), sortBeforeRead
		);
	}
	
	public FilePullStreamTimeSeriesReader(String filePath, UnaryMapFunction<String, Optional<Observation<T>>> parseFunction, boolean sortBeforeRead) 
	{
		this(Collections.singletonList(filePath), parseFunction, sortBeforeRead);
	}
	
	public FilePullStreamTimeSeriesReader(String filePath, UnaryMapFunction<String, Optional<Observation<T>>> parseFunction) 
	{
		this(filePath, parseFunction, false);
	}
	
	public FilePullStreamTimeSeriesReader(List<String> filePaths, UnaryMapFunction<String, Optional<Observation<T>>> parseFunction) 
	{
		// Same wrapping as above, with no sorting before reading.
		reader = new FilePullStreamMultiTimeSeriesReader<>(
				filePaths,
				(String line) -> parseFunction.evaluate(line).map(obs -> new Pair<>(1, obs))
		);
	}

	@Override
	protected Iterator<String> poll()
	{
		// Returns the wrapped reader's iterator, which holds that reader's queue lock until
		// hasNext reports an empty queue.
		return reader.poll();
	}

	@Override
	public Optional<Observation<T>> parse(String line)
	{
		return reader.parse(line).map(p -> p.right);
	}

	@Override
	public boolean isFinished()
	{
		return reader.isFinished();
	}
	
	@Override
	public boolean isFinite()
	{
		return true;
	}
}
