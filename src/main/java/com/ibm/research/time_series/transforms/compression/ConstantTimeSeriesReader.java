/*
 * Reads a change-point CSV file into a series of values of type T. Each line holds a tick, a
 * second long field and a value, which the parser turns into a state keyed by those two longs. The
 * compressed reader's series is then resampled every shift ticks using the previous state, ticks
 * with no state are dropped, and each remaining state is mapped to its value. read materializes
 * that series over the requested range, while start and end come straight from the compressed
 * reader.
 */
package com.ibm.research.time_series.transforms.compression;

import com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators;
import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.io.TimeSeriesReader;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.CompressedTimeSeriesReader;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.Pair;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Objects;

public class ConstantTimeSeriesReader<T> implements TimeSeriesReader<T> {
    
    private TimeSeries<T> series;
    private CompressedTimeSeriesReader<ConstantReaderState> reader;

    public ConstantTimeSeriesReader(String path, UnaryMapFunction<String, T> parser, long shift) {
        this.reader = new CompressedTimeSeriesReader<>(path, (line) -> {
            String[] bits = line.split(",");
            long tp = Long.parseLong(bits[0]);
            long iter = Long.parseLong(bits[1]);
            Long[] key = new Long[]{tp, iter};

            // Only the third field is parsed, so any extra comma-separated fields on a line are
            // ignored.
            T value = (T)parser.evaluate(bits[2]);

            return new Pair<>(key, new ConstantReaderState(tp, value));
        });


        // The prev interpolator gives each resampled tick the state of the nearest earlier change
        // point, so a value holds until the next line's tick. The null filter drops ticks that
        // have no state to carry.
        series = TimeSeries.reader(reader).resample(shift, GenericInterpolators.prev())
                  .filter(Objects::nonNull)
                  .map(t -> t.value);
    }

    @Override
    public Iterator<Observation<T>> read(long start, long end, boolean debug) {
        return series.materialize(start, end, debug).iterator();
    }

    @Override
    public void close() {

    }


    /**
     * Pairs the tick at which a value took effect with that value; it is Serializable because it
     * is the state type stored by the compressed reader.
     */
    private class ConstantReaderState implements Serializable
    {
        public long timeTick;
        public T value;

        public ConstantReaderState(long timeTick, T value) {
            this.timeTick = timeTick;
            this.value = value;
        }

        @Override
        public String toString() {
            return "ConstantReaderState{" +
                    "timeTick=" + timeTick +
                    ", value=" + value +
                    '}';
        }
    }

    @Override
    public long start() {
        return reader.start();
    }

    @Override
    public long end() {
        return reader.end();
    }
}
