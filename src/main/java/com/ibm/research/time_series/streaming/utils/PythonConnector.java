/*
 * Static adapters that take boxed Number arguments and a Set of Number clock keys, convert them to
 * primitives and a Set of Long, and pass them to the series' own segmentation methods. Each
 * operation has one overload for single series and one for multi series, and all of them return
 * the resulting segment series unchanged.
 */
package com.ibm.research.time_series.streaming.utils;

import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.streaming.timeseries.SegmentStreamMultiTimeSeries;
import com.ibm.research.time_series.streaming.timeseries.SegmentStreamTimeSeries;
import com.ibm.research.time_series.streaming.timeseries.StreamMultiTimeSeries;
import com.ibm.research.time_series.streaming.timeseries.StreamTimeSeries;

import java.util.Set;
import java.util.stream.Collectors;

public class PythonConnector {
	
	
	/**
	 * The window size is truncated by intValue, so 2.9 becomes 2. Each clock key is truncated by
	 * longValue into a new set, so 3.2 and 3.7 both become 3 and collapse into one key.
	 */
	public static <K, T> SegmentStreamMultiTimeSeries<K, T> segmentByAutoClockTime(StreamMultiTimeSeries<K, T> series, Number windowSize, Set<Number> clockKeys, double confidence) {
		return series.segmentByAutoClockTime(windowSize.intValue(), clockKeys.stream().map(key -> key.longValue()).collect(Collectors.toSet()), confidence);
	}
	
	/**
	 * Start and end are truncated to long ticks, so 10.8 becomes 10; no check is made that start
	 * precedes end.
	 */
	public static <K, T> SegmentStreamMultiTimeSeries<K, T> segmentByTime(StreamMultiTimeSeries<K, T> series, Number start, Number end) {
		return series.segmentByTime(start.longValue(), end.longValue());
	}
	
	public static <T> SegmentStreamTimeSeries<T> segmentByAutoClockTime(StreamTimeSeries<T> series, Number windowSize, Set<Number> clockKeys, double confidence) {
		return series.segmentByAutoClockTime(windowSize.intValue(), clockKeys.stream().map(key -> key.longValue()).collect(Collectors.toSet()), confidence);
	}

	public static <T> SegmentStreamTimeSeries<T> segmentByTime(StreamTimeSeries<T> series, Number start, Number end) {
		return series.segmentByTime(start.longValue(), end.longValue());
	}
	
	/**
	 * The condition is passed through as is, while before and after are truncated to long tick
	 * offsets around each anchor.
	 */
	public static <K, T> SegmentStreamMultiTimeSeries<K, T> segmentByAnchor(StreamMultiTimeSeries<K, T> series, FilterFunction<T> condition, Number before, Number after) {
		return series.segmentByAnchor(condition, before.longValue(), after.longValue());
	}
	

	/**
	 * The silence gap is truncated to a long tick count before delegating.
	 */
	public static <K, T> SegmentStreamMultiTimeSeries<K, T> segmentBySilence(StreamMultiTimeSeries<K, T> series, Number silence) {
		return series.segmentBySilence(silence.longValue());
	}
	
	public static <T> SegmentStreamTimeSeries<T> segmentByAnchor(StreamTimeSeries<T> series, FilterFunction<T> condition, Number before, Number after) {
		return series.segmentByAnchor(condition, before.longValue(), after.longValue());
	}
	

	public static <T> SegmentStreamTimeSeries<T> segmentBySilence(StreamTimeSeries<T> series, Number silence) {
		return series.segmentBySilence(silence.longValue());
	}
		
	

}
