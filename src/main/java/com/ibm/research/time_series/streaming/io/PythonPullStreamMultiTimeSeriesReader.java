/*
 * Pull reader whose batches come from a supplier: each read takes the list the supplier returns as
 * one batch and parses every message in it with the given function.
 */
package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

public class PythonPullStreamMultiTimeSeriesReader<MESSAGE, K, T> extends PullStreamMultiTimeSeriesReader<MESSAGE, K, T>
{
	private UnaryMapFunction<MESSAGE, Optional<Pair<K, Observation<T>>>> parseFunction;
	private Supplier<List<MESSAGE>> messageSupplier;
	
	public PythonPullStreamMultiTimeSeriesReader(UnaryMapFunction<MESSAGE, Optional<Pair<K, Observation<T>>>> parseFunction, Supplier<List<MESSAGE>> messageSupplier)
	{
		this.parseFunction = parseFunction;
		this.messageSupplier = messageSupplier;
	}

	@Override
	protected Iterator<MESSAGE> poll()
	{
		// The supplier is called once per read; an empty list gives an empty map.
		return messageSupplier.get().iterator();
	}

	@Override
	public Optional<Pair<K, Observation<T>>> parse(MESSAGE message)
	{
		// A message that evaluates to empty is skipped by the base class read.
		return parseFunction.evaluate(message);
	}

}
