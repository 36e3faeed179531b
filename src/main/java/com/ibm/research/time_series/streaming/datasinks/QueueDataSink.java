/*
 * Appends every observation of each dumped collection, unformatted, to a queue supplied by the
 * caller, who can read them back from it.
 */
package com.ibm.research.time_series.streaming.datasinks;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.streaming.functions.DataSink;

import java.util.Queue;

public class QueueDataSink<T> implements DataSink<T> {
    private Queue<Observation<T>> queue;

    public QueueDataSink(Queue<Observation<T>> queue) {
        this.queue = queue;
    }

    @Override
    public void dump(ObservationCollection<T> observations) {
        this.queue.addAll(observations.toCollection());
    }
}
