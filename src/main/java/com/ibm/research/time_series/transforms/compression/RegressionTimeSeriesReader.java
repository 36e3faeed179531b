/*
 * Reads a CSV file of linear segments into a series of doubles. Each line gives a segment's start
 * and end ticks, an intercept and a slope, and the compressed reader keys each segment by its two
 * ticks. The series resamples every shift ticks using the previous segment, drops ticks with no
 * segment, and evaluates that segment's line at each tick. read materializes that series over the
 * requested range.
 */
package com.ibm.research.time_series.transforms.compression;

import com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators;
import com.ibm.research.time_series.core.io.TimeSeriesReader;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.CompressedTimeSeriesReader;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.Iterator;
import java.util.Objects;

import unnamed.TimedDoublePair;

public class RegressionTimeSeriesReader implements TimeSeriesReader<Double> {

    private TimeSeries<Double> series;
    private CompressedTimeSeriesReader<TimedDoublePair> reader;

    public RegressionTimeSeriesReader(String path, long shift) {
        this.reader = new CompressedTimeSeriesReader<>(path, (line) -> {
            // Each line is "start,end,intercept,slope", keyed by the segment's start and end ticks.
            String[] bits = line.split(",");
            long start = Long.parseLong(bits[0]);
            long end = Long.parseLong(bits[1]);
            Long[] key = new Long[]{start, end};
            double intercept = Double.parseDouble(bits[2]);
            double slope = Double.parseDouble(bits[3]);

            // The segment's start tick is kept in the state because the line is evaluated relative
            // to it.
            return new Pair<>(key, new TimedDoublePair(start, intercept, slope));
        });


        // Each tick's value is secondValue times the ticks elapsed since the segment's timeTick,
        // plus firstValue. For a segment starting at 100 with 2.0 and 0.5, tick 104 gives 0.5 × 4
        // + 2.0 = 4.0.
        this.series = TimeSeries.reader(reader)
                .resample(shift, GenericInterpolators.prev())
                .filter(Objects::nonNull)
                .mapObservation((obs) -> new Observation<>(obs.getTimeTick(), obs.getValue().secondValue * (obs.getTimeTick() - obs.getValue().timeTick) + obs.getValue().firstValue));
    }

    @Override
    public void close() {

    }

    @Override
    public long start() {
        return this.reader.start();
    }

    @Override
    public long end() {
        return this.reader.end();
    }

    /**
     * keepNulls is passed straight through as materialize's third argument.
     */
    @Override
    public Iterator<Observation<Double>> read(long start, long end, boolean keepNulls) {
        return this.series.materialize(start, end, keepNulls).iterator();
    }


}
