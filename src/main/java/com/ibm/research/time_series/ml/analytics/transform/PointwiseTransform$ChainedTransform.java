package com.ibm.research.time_series.ml.analytics.transform;

import java.util.Iterator;

import org.apache.commons.lang3.builder.HashCodeBuilder;

import unnamed.ChainedTransformIterator;

/**
 * A transform that applies two transforms one after the other.
 * 
 */
public class PointwiseTransform$ChainedTransform<A, B, C> extends PointwiseTransform<A, C> implements Iterable<PointwiseTransform<?, ?>>  {

    /** Default serial version ID */
    private static final long serialVersionUID = -3896354947038603258L;

    /** The first transform */
    private final PointwiseTransform<A, B> first;

    /** The second transform */
    private final PointwiseTransform<B, C> second;

    /**
     * Construct a new chained transform from two pointwise transforms
     * @param first     the first transform
     * @param second    the second transform
     */
    public PointwiseTransform$ChainedTransform(PointwiseTransform<A, B> first, PointwiseTransform<B, C> second) {
        // Neither link is copied; both are shared with the caller.
        this.first = first;
        this.second = second;
    }

    @Override
    public PointwiseTransform<A, C> clone() {
        // Clones both links and rejoins them through chain(), so the copy shares no link with this
        // one.
        return this.first.clone().chain(this.second.clone());
    }

    @Override
    public C transform(final A input) {
        // The first link's output goes unchecked to the second, including null.
        final B firstPass = this.first.transform(input);
        final C secondPass = this.second.transform(firstPass);

        return secondPass;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof PointwiseTransform$ChainedTransform<?, ?, ?>)) {
            return false;
        } else {
            @SuppressWarnings("unchecked")
            PointwiseTransform$ChainedTransform<A, B, C> other = (PointwiseTransform$ChainedTransform<A, B, C>) o;

            // Equality is per link and order-sensitive: a -> b does not equal b -> a, and (a -> b)
            // -> c does not equal a -> (b -> c).
            return this.first.equals(other.first) && this.second.equals(other.second);
        }
    }

    @Override
    public int hashCode() {
        // Built from the same two links that equals compares, so equal chains hash equally.
        return new HashCodeBuilder(17, 31)
                .append(first)
                .append(second)
                .build();
    }

    @Override
    public String toString() {
        return String.format("%s -> %s", first, second);
    }
    
    /**
     * Returns the first link the iterator yields that is an instance of chainLinkType, or null if
     * none is.
     */
    public <T> T getChainLink(final Class<T> chainLinkType) {
        final Iterator<PointwiseTransform<?, ?>> iter = iterator();

        while (iter.hasNext()) {
            PointwiseTransform<?, ?> current = iter.next();

            if (chainLinkType.isInstance(current)) {
                return chainLinkType.cast(current);
            }
        }

        return null;
    }

    @Override
    public ChainedTransformIterator iterator() {
        return new ChainedTransformIterator(this);
    }

    /** Gives the iterator access to the first transform of a chain */
    public static PointwiseTransform<?, ?> getFirst(PointwiseTransform$ChainedTransform<?, ?, ?> transform) {
        // Static accessors let the iterator reach the private links.
        return transform.first;
    }

    /** Gives the iterator access to the second transform of a chain */
    public static PointwiseTransform<?, ?> getSecond(PointwiseTransform$ChainedTransform<?, ?, ?> transform) {
        return transform.second;
    }
}
