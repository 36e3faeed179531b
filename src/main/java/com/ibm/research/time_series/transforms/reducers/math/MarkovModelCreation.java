/*
 * Builds a MarkovModel by sliding a window of order values over the segment and recording each
 * window followed by the value after it.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.ts_functions.algorithms.markov.MarkovModel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Creates a markov model from time series
 *
 * @see MarkovModel
 */
class MarkovModelCreation<T> extends UnaryReducer {
    private static final long serialVersionUID = 7589167793471680311L;
    private int order;

    /**
     * Instantiates a new MarkovModelCreation
     *
     * @param order the order of the Markov model to create
     */
    MarkovModelCreation(int order) {
        this.order = order;
    }

    @Override
    public Object reduceSegment(Segment segment) {
        MarkovModel<T> markov = new MarkovModel<>(this.order);

        List<T> inputList = (List<T>) segment.stream().map(obs -> ((Observation) obs).getValue()).collect(Collectors.toList());

        // For example, order 2 over a,b,c,d records [a,b] then c and [b,c] then d; when the size
        // is at most order, nothing is recorded and an empty model is returned.
        for (int i = 0; i < (segment.size() - this.order); i++) {
            // The window is copied into its own list rather than passed as a view of inputList.
            List<T> stateBuffer = new ArrayList<>(inputList.subList(i, i + this.order));
            markov.update(stateBuffer, inputList.get(i + this.order));
        }
        return markov;
    }

}
