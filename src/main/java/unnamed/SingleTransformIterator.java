/*
 * Yields one held transform once, then reports no more elements. ChainedTransformIterator uses it
 * for each link of a chain that is not itself a chain.
 */
package unnamed;

import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;

import java.util.Iterator;

final class SingleTransformIterator implements Iterator<PointwiseTransform<?, ?>> {

    private final PointwiseTransform<?, ?> transform;
    private boolean unconsumed = true;

    SingleTransformIterator(final PointwiseTransform<?, ?> transform) {
        this.transform = transform;
    }

    @Override
    public final boolean hasNext() {
        return unconsumed;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Removal of transforms is not allowed");
    }

    @Override
    public final PointwiseTransform<?, ?> next() {
        if( unconsumed ) {
            unconsumed = false;
            // A null transform is still returned once, since only the flag is checked.
            return transform;
        } else {
            throw new IllegalStateException("The iterator is exhausted");
        }
    }

}
