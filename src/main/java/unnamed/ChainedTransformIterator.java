package unnamed;

import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform$ChainedTransform;

import java.util.Iterator;

/**
 * An iterator over the transforms in a chained transform.
 *
 * Given transforms (P1, P2, P3, P4, P5)
 * PointwiseTransform$ChainedTransform( P1, PointwiseTransform$ChainedTransform( P2, PointwiseTransform$ChainedTransform( P3, PointwiseTransform$ChainedTransform( P4, P5 ) ) ))
 *
 * This iterator should return P1, P2, P3, P4, P5 in that order.
 *
 */
public final class ChainedTransformIterator implements Iterator<PointwiseTransform<?, ?>> {

    private final Iterator<PointwiseTransform<?, ?>> first;
    private final Iterator<PointwiseTransform<?, ?>> second;

    /**
     * Construct an iterator over the transforms in the chain.
     *
     * @param chain
     *      The chained transform.
     */
    public ChainedTransformIterator(final PointwiseTransform$ChainedTransform<?, ?, ?> chain) {
        // Each side is flattened separately. A nested chain uses its own iterator, and any other
        // transform yields itself once.
        this.first = iteratorOf(PointwiseTransform$ChainedTransform.getFirst(chain));
        this.second = iteratorOf(PointwiseTransform$ChainedTransform.getSecond(chain));
    }

    private static final Iterator<PointwiseTransform<?, ?>> iteratorOf(PointwiseTransform<?, ?> transform) {
        if( transform instanceof PointwiseTransform$ChainedTransform) {
            return ((PointwiseTransform$ChainedTransform)transform).iterator();
        } else {
            return new SingleTransformIterator(transform);
        }
    }

    @Override
    public final boolean hasNext() {
        return (first.hasNext() || second.hasNext());
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Removal of transforms is not allowed");
    }

    @Override
    public final PointwiseTransform<?, ?> next() {
        // The first side is drained completely before the second, which gives left-to-right order.
        // Calling next when both sides are exhausted throws IllegalStateException.
        if( first.hasNext() ) {
            return first.next();
        } else if( second.hasNext() ){
            return second.next();
        } else {
            throw new IllegalStateException("The iterator is exhausted");
        }
    }

}
