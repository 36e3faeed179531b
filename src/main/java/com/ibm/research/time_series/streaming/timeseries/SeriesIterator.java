/*
 * Iterates the single series carried inside each multi time series, handing back the series stored
 * under key 1.
 */
package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;

import java.util.Iterator;

final class SeriesIterator implements Iterator {
    private Iterator iterator;

    SeriesIterator(StreamTimeSeries streamTimeSeries, Iterator iterator) {
        this.iterator = iterator;
    }

    @Override
    public final boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public final Object next() {
        // Each element must be a multi time series; its series under key 1 is returned, so one
        // element yields one series.
        return ((MultiTimeSeries)this.iterator.next()).getTimeSeries(1);
    }
}
