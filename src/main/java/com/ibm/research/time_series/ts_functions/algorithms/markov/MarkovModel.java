package com.ibm.research.time_series.ts_functions.algorithms.markov;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Markov chain of the given order: a state is the list of the last order values, and the model
 * counts which value follows each state.
 *
 * @param <T> the value type
 */
public class MarkovModel<T> implements Serializable {
    private static final long serialVersionUID = -4716183307380916375L;

    private final int order;
    private final Map<List<T>, Map<T, Long>> transitions = new HashMap<>();

    public MarkovModel(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Records that next followed state.
     */
    public void update(List<T> state, T next) {
        transitions.computeIfAbsent(new ArrayList<>(state), k -> new HashMap<>()).merge(next, 1L, Long::sum);
    }

    /**
     * The probabilities of the sequences of numAhead values that can follow the given history, of
     * which the last order values form the current state. Paths that reach a state never seen
     * before numAhead values are dropped, so the histogram is empty when nothing can follow.
     */
    public Histogram<List<T>> predict(List<T> history, int numAhead) {
        Map<List<T>, Double> paths = new HashMap<>();
        paths.put(new ArrayList<>(), 1.0);
        List<T> start = new ArrayList<>(history.subList(Math.max(0, history.size() - order), history.size()));
        for (int step = 0; step < numAhead; step++) {
            Map<List<T>, Double> nextPaths = new HashMap<>();
            for (Map.Entry<List<T>, Double> path : paths.entrySet()) {
                List<T> state = new ArrayList<>(start);
                state.addAll(path.getKey());
                if (state.size() < order) {
                    continue;
                }
                state = state.subList(state.size() - order, state.size());
                Map<T, Long> counts = transitions.get(state);
                if (counts == null) {
                    continue;
                }
                double total = counts.values().stream().mapToLong(Long::longValue).sum();
                for (Map.Entry<T, Long> count : counts.entrySet()) {
                    List<T> extended = new ArrayList<>(path.getKey());
                    extended.add(count.getKey());
                    nextPaths.merge(extended, path.getValue() * count.getValue() / total, Double::sum);
                }
            }
            paths = nextPaths;
        }
        Histogram<List<T>> histogram = new Histogram<>();
        paths.forEach(histogram::add);
        return histogram;
    }

    @Override
    public String toString() {
        return "MarkovModel(order=" + order + ", transitions=" + transitions + ")";
    }
}
