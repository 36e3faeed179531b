package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.io.MultiTimeSeriesReader;
import com.ibm.research.time_series.core.io.TimeSeriesReader;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * A map from key to (lazy) time series. Every operation is applied to each series on its own and
 * keeps the keys; nothing is computed before the series are materialized or reduced.
 */
public class MultiTimeSeries<K, T> implements Serializable {

    private static final long serialVersionUID = -2542431591387390164L;

    protected Map<K, TimeSeries<T>> timeSeriesMap;

    public MultiTimeSeries(Map<K, TimeSeries<T>> timeSeriesMap) {
        this.timeSeriesMap = timeSeriesMap;
    }

    /**
     * The series are keyed by their position in the list: 0, 1, 2 and so on.
     */
    public static <T> MultiTimeSeries<Integer, T> fromTimeSeriesList(List<TimeSeries<T>> timeSeriesList) {
        Map<Integer, TimeSeries<T>> map = new LinkedHashMap<>();
        for (int i = 0; i < timeSeriesList.size(); i++) {
            map.put(i, timeSeriesList.get(i));
        }
        return new MultiTimeSeries<>(map);
    }

    /**
     * One series per key of the reader; each series reads through its own reader.
     */
    public static <K, T> MultiTimeSeries<K, T> reader(MultiTimeSeriesReader<K, T> multiTimeSeriesReader) {
        Map<K, TimeSeries<T>> map = new LinkedHashMap<>();
        for (Map.Entry<K, TimeSeriesReader<T>> entry : multiTimeSeriesReader.populateMap().entrySet()) {
            map.put(entry.getKey(), TimeSeries.reader(entry.getValue()));
        }
        return new MultiTimeSeries<>(map);
    }

    /**
     * Series from a text file whose lines may be in any order; each line is parsed to a key and an
     * observation (lines that parse to empty are skipped). Each series is loaded into memory on
     * first use.
     */
    public static <K, T> MultiTimeSeries<K, T> textFile(String path, UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> parseLine,
            int skipNumLines) {
        return reader(new TextFileUnsortedMultiTimeSeriesReader<>(path, parseLine, skipNumLines));
    }

    /**
     * Series from a text file whose lines are in time order; each line is parsed to a key and an
     * observation. With ordered, each read scans the file instead of loading it into memory.
     */
    public static <K, T> MultiTimeSeries<K, T> textFile(String path, UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> parseLine,
            int skipNumLines, boolean ordered) {
        if (ordered) {
            return reader(new TextFileSequentialMultiTimeSeriesReader<>(path, parseLine, skipNumLines));
        }
        return textFile(path, parseLine, skipNumLines);
    }

    /**
     * Series from a text file whose lines each hold a key and a value, in order; the n-th value of
     * a key gets time tick n (from 0).
     */
    public static <K, T> MultiTimeSeries<K, T> textFileValues(String path, UnaryMapFunction<String, Optional<Pair<K, T>>> parseLine,
            int skipNumLines) {
        return reader(new TextFileSequentialMultiTimeSeriesValueReader<>(path, parseLine, skipNumLines));
    }

    /**
     * One series per inner list, keyed by its position (0, 1, 2 ...); the values of each get time
     * ticks 0, 1, 2 ...
     */
    public static <T> MultiTimeSeries<Integer, T> list(List<List<T>> valueLists) {
        return reader(new ValueListMultiTimeSeriesReader<>(valueLists));
    }

    public Map<K, TimeSeries<T>> getTimeSeriesMap() {
        return timeSeriesMap;
    }

    public TimeSeries<T> getTimeSeries(K key) {
        return timeSeriesMap.get(key);
    }

    public int size() {
        return timeSeriesMap.size();
    }

    private <T2> MultiTimeSeries<K, T2> applySeriesFunction(BinaryMapFunction<K, TimeSeries<T>, TimeSeries<T2>> function) {
        Map<K, TimeSeries<T2>> map = new LinkedHashMap<>();
        timeSeriesMap.forEach((key, series) -> map.put(key, function.evaluate(key, series)));
        return new MultiTimeSeries<>(map);
    }

    public <T2> MultiTimeSeries<K, T2> map(UnaryMapFunction<T, T2> mapper) {
        return applySeriesFunction((key, series) -> series.map(mapper));
    }

    public MultiTimeSeries<K, T> filter(FilterFunction<T> filter) {
        return applySeriesFunction((key, series) -> series.filter(filter));
    }

    /**
     * Each series is replaced by function applied to the materialized series, for the range and
     * snapping of every later materialization.
     */
    @SuppressWarnings("unchecked")
    public <T2> MultiTimeSeries<K, T2> mapSeries(UnaryMapFunction<BoundTimeSeries<T>, ObservationCollection<T2>> function) {
        return applySeriesFunction((key, series) -> series.transform(new MultiTimeSeries$1(this, function)));
    }

    /**
     * Like mapSeries, but function also receives the key, paired with the materialized series.
     */
    @Deprecated
    @SuppressWarnings("unchecked")
    public <T2> MultiTimeSeries<K, T2> mapSeriesWithKey(UnaryMapFunction<Pair<K, BoundTimeSeries<T>>, ObservationCollection<T2>> function) {
        return applySeriesFunction((key, series) -> series.transform(new MultiTimeSeries$2(this, function, key)));
    }

    /**
     * Like mapSeries, but function also receives the key.
     */
    @SuppressWarnings("unchecked")
    public <T2> MultiTimeSeries<K, T2> mapSeriesWithKey(BinaryMapFunction<K, BoundTimeSeries<T>, ObservationCollection<T2>> function) {
        return applySeriesFunction((key, series) -> series.transform(new MultiTimeSeries$3(this, function, key)));
    }

    private <T2> BoundMultiTimeSeries<K, T2> materializeEach(UnaryMapFunction<TimeSeries<T>, BoundTimeSeries<T2>> function) {
        Map<K, BoundTimeSeries<T2>> map = new LinkedHashMap<>();
        timeSeriesMap.forEach((key, series) -> map.put(key, function.evaluate(series)));
        return new BoundMultiTimeSeries<>(map);
    }

    /**
     * Materializes every series over its whole range.
     */
    public BoundMultiTimeSeries<K, T> materialize() {
        return materializeEach(TimeSeries::materialize);
    }

    public BoundMultiTimeSeries<K, T> materialize(long start, long end) {
        return materializeEach(series -> series.materialize(start, end));
    }

    public BoundMultiTimeSeries<K, T> materialize(long start, long end, boolean snap) {
        return materializeEach(series -> series.materialize(start, end, snap));
    }

    /**
     * Reduces each series to one value, keyed like the series.
     */
    public <T2> Map<K, T2> reduce(UnaryReducer<T, T2> reducer) {
        Map<K, T2> result = new LinkedHashMap<>();
        timeSeriesMap.forEach((key, series) -> result.put(key, series.reduce(reducer)));
        return result;
    }

    /**
     * Maps each materialized series to one value, keyed like the series.
     */
    public <T2> Map<K, T2> reduce(UnaryMapFunction<BoundTimeSeries<T>, T2> mapper) {
        Map<K, T2> result = new LinkedHashMap<>();
        timeSeriesMap.forEach((key, series) -> result.put(key, series.reduce(mapper)));
        return result;
    }

    /**
     * One block per key: the key, then its series.
     */
    @Override
    public String toString() {
        return timeSeriesMap.entrySet().stream()
                .map(entry -> entry.getKey() + " time series\n------------------------------\n" + entry.getValue())
                .collect(Collectors.joining("\n"));
    }
}
