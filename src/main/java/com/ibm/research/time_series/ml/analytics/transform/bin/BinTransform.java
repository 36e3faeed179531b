package com.ibm.research.time_series.ml.analytics.transform.bin;

import com.google.common.collect.Range;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Maps a value to a 1-based bin index. Index 0 is reserved for missing values, so bin i of the
 * list is reported as i + 1.
 */
public final class BinTransform extends PointwiseTransform<Observation<Double>, Integer> {

    private static final long serialVersionUID = 5010271629428501112L;

    /**
     * Create a {@link BinTransform} that bins the domain in equal sized bins.
     */
    public static final BinTransform forRange(Range<Double> domain, int bins) {
        if (domain == null) {
            throw new NullPointerException("The domain cannot be null");
        }
        if (bins <= 0) {
            throw new IllegalArgumentException(String.format("Expected at least one bin, but got %d", bins));
        }
        Double start = domain.lowerEndpoint();
        Double end = domain.upperEndpoint();
        List<Double> edges = new ArrayList<Double>(bins);
        // The edges run from start in steps of width up to end. For example, a domain of [0,10]
        // with 5 bins gives width 2 and edges 0, 2, 4, 6, 8, 10.
        Double width = (end - start) / bins;
        for (int i = 0; i < bins; i++) {
            edges.add(start + i * width);
        }
        edges.add(end);
        return forEdges(edges);
    }

    /**
     * Create a {@link BinTransform} that bins the domain in bins whose boundaries are specified as percentages
     * of the upper end of the domain.
     */
    public static final BinTransform forRangeAndPercentages(Range<Double> domain, List<Double> percentages) {
        if (domain == null) {
            throw new NullPointerException("The domain cannot be null");
        }
        if (percentages == null) {
            throw new NullPointerException("The list of percentage edges cannot be null");
        }
        if (percentages.isEmpty()) {
            throw new IllegalArgumentException("The list of percentage edges cannot be empty");
        }
        Double start = domain.lowerEndpoint();
        Double end = domain.upperEndpoint();
        List<Double> edges = new ArrayList<Double>();
        Double e = start;
        int i = 0;
        while (Double.compare(e, end) <= 0) {
            edges.add(e);
            if (i >= percentages.size()) {
                break;
            }
            // Percentages scale the upper endpoint only, not the span from start. The first edge
            // above end stops the loop and is not added. For example, [0,200] with percentages 25,
            // 50, 150 gives edges 0, 50, 100.
            e = (end * percentages.get(i)) / 100.0;
            i++;
        }
        return forEdges(edges);
    }

    /**
     * Create a {@link BinTransform} that bins the domain in bins whose edges are directly specified.
     * <p>
     * The finite endpoints of the domain (other than {@link Double#MIN_VALUE} and {@link Double#MAX_VALUE})
     * are added as the outermost edges.
     */
    public static final BinTransform forRange(Range<Double> domain, List<Double> edges) {
        if (domain == null) {
            throw new NullPointerException("The domain cannot be null");
        }
        if (edges == null) {
            throw new NullPointerException("The binEdges cannot be null");
        }
        if (edges.isEmpty()) {
            throw new IllegalArgumentException("The binEdges cannot be empty");
        }

        Double start = domain.lowerEndpoint();
        Double end = domain.upperEndpoint();

        List<Double> totalEdges = new ArrayList<Double>();
        // An infinite endpoint, or one equal to Double.MIN_VALUE, is left out. The outer bins are
        // then bounded only by the added infinities.
        if (!Double.isInfinite(start) && Double.compare(start, Double.MIN_VALUE) != 0) {
            totalEdges.add(start);
        }
        totalEdges.addAll(edges);
        if (!Double.isInfinite(end) && Double.compare(end, Double.MAX_VALUE) != 0) {
            totalEdges.add(end);
        }

        return forEdges(totalEdges);
    }

    /**
     * Create a {@link BinTransform} that bins the domain in bins whose edges are directly specified.
     * <p>
     * The edges are extended by -INFINITY and INFINITY. The first and last bins are open, the second to last
     * bin is closed and all others are closed at the left and open at the right. A single edge e yields the
     * bins (-INFINITY, e), [e, e] and (e, INFINITY).
     */
    public static final BinTransform forEdges(List<Double> edges) {
        // Only an empty list is rejected here. A single edge is accepted and takes the three-bin
        // path below.
        if (edges.size() <= 0) {
            throw new IllegalArgumentException(String.format("Expected at least two bin edges, but got %d", edges.size()));
        }
        // Equal neighbouring edges pass this check. Only a strict decrease is rejected.
        for (int i = 0; i < edges.size() - 1; i++) {
            if (edges.get(i).compareTo(edges.get(i + 1)) > 0) {
                throw new IllegalArgumentException(String.format("The bin edges are not in ascending order: %s", edges));
            }
        }
        // The list is copied so that adding the infinite sentinels leaves the caller's list
        // unchanged.
        List<Double> e = new ArrayList<Double>(edges);
        e.add(0, Double.NEGATIVE_INFINITY);
        e.add(Double.POSITIVE_INFINITY);
        int size = e.size() - 1;
        List<Range<Double>> bins = new ArrayList<Range<Double>>(size);
        // For edges 0, 5, 10, e is -inf, 0, 5, 10, +inf and size is 4. The bins are (-inf,0),
        // [0,5), [5,10] and (10,+inf). A single edge 5 gives (-inf,5), [5,5] and (5,+inf).
        if (size == 2) {
            Double value = e.get(1);
            bins.add(Range.open(Double.NEGATIVE_INFINITY, value));
            bins.add(Range.closed(value, value));
            bins.add(Range.open(value, Double.POSITIVE_INFINITY));
        } else {
            for (int i = 0; i < size; i++) {
                Double left = e.get(i);
                Double right = e.get(i + 1);
                Range<Double> range;
                if ((i == 0) || (i == size - 1)) {
                    range = Range.open(left, right);
                } else if (i == size - 2) {
                    range = Range.closed(left, right);
                } else {
                    range = Range.closedOpen(left, right);
                }
                bins.add(range);
            }
        }
        return new BinTransform(bins);
    }

    private final List<Range<Double>> bins;

    private BinTransform(List<Range<Double>> bins) {
        this.bins = bins;
    }

    /**
     * The count is the number of ranges plus index 0, which is used for missing values.
     */
    public final int getNumberOfBins() {
        return (bins.size() + 1);
    }

    @Override
    public final Integer transform(Observation<Double> input) {
        Double value = input.getValue();
        // A missing value never reaches the range search.
        if (UtilsMath.isMissingValue(value)) {
            return 0;
        }
        // Bins are checked in order and the first one that contains the value wins. Both outer
        // bins are open at infinity, so a non-missing infinite value matches no bin and reaches
        // the exception.
        for (int i = 0; i < bins.size(); i++) {
            if (bins.get(i).contains(value)) {
                return i + 1;
            }
        }
        throw new IllegalStateException(String.format("The input does not lie in any of the bins: %s", input));
    }

    @Override
    public final String toString() {
        return String.format("%s[%s]", getClass().getSimpleName(), bins);
    }

    @Override
    public final int hashCode() {
        return new HashCodeBuilder().append(bins).build();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BinTransform)) {
            return false;
        }
        BinTransform other = (BinTransform) obj;
        return new EqualsBuilder().append(bins, other.bins).build();
    }

    @Override
    public final PointwiseTransform<Observation<Double>, Integer> clone() {
        // The clone shares the bins list. Nothing in this class changes the list after
        // construction.
        return new BinTransform(bins);
    }
}
