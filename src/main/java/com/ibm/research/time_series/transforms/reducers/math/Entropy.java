/*
 * Computes the Shannon entropy, in bits, of a segment's values. It counts each distinct value in a
 * HashMap and sums -p*log2(p) over the resulting frequencies.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

class Entropy<T> extends UnaryReducer {

    private static final long serialVersionUID = 6788718990133992694L;

    @Override
    public Object reduceSegment(Segment segment) {
        Map<T, Long> counts = new HashMap<>();
        segment.forEach((Consumer<Observation>) obs -> {
            T key = (T) obs.getValue();
            // Values are matched by equals and hashCode.
            counts.putIfAbsent(key, 0L);
            counts.put(key, counts.get(key) + 1L);
        });
        long total = counts.values().stream().mapToLong(l -> l).sum();
        double entropy = 0;
        for (Long count : counts.values()) {
            double frequency = (double) count / total;
            // For example, values A,A,B,B give p = 0.5 twice and an entropy of 1.0; an empty
            // segment returns 0.
            entropy += -frequency * Math.log(frequency) / Math.log(2);
        }
        return entropy;
    }
}
