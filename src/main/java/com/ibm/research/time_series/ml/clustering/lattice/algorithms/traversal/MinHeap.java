package com.ibm.research.time_series.ml.clustering.lattice.algorithms.traversal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Implementation of the MinHeap data structure
 *
 */
public class MinHeap<T> implements Serializable, Iterable<T> {
    /**
     * Wraps a stored value with its current index in heap; swap keeps position equal to that
     * index, and insert and siftDown read it to find where an element is.
     */
    class Element implements Serializable {
		private static final long serialVersionUID = -1277748783903505489L;
		public Object element;
        public int position;
        
        private Element() {
            super();
        }
    }

	private static final long serialVersionUID = -466749853109544419L;
	/**
	 * Always equal to heap.size(); insert, pop and clear change both together.
	 */
	private int size = 0;
    final List<Element> heap = new ArrayList<Element>();
    /**
     * Heap order follows this comparator. Serializing the heap also serializes it, so a
     * non-serializable comparator makes serialization fail.
     */
    private final Comparator<T> comparator;

    /**
     * 
     * Constructs a MinHeap using the given Comparator
     * 
     * @param comparator Comparator object
     */
    public MinHeap(Comparator<T> comparator) {
        super();
        this.comparator = comparator;
    }

    /**
     * 
     * Insert an element into the heap
     * 
     * @param element element to add to the heap
     */
    @SuppressWarnings("unchecked")
    public void insert(T element) {
        size++;
        Element idx = new Element();
        idx.element = element;
        idx.position = size - 1;
        heap.add(idx);
        // Equal elements also move up, because the loop keeps swapping while the parent compares
        // >= 0 to the new element.
        Element idx2 = idx;
        // swap moves idx2 up, updating its position
        while (idx2.position > 0 && comparator.compare((T) heap.get(idx2.position / 2).element, (T) heap.get(idx2.position).element) >= 0) {
            swap(idx2.position, idx2.position / 2);
        }
    }

    /**
     * 
     * Returns the number of elements in the heap.
     * 
     * @return the number of elements in the heap.
     */
    public int getSize() {
        return size;
    }

    private final void swap(final int i1, final int i2) {
        Element e1 = heap.get(i1);
        e1.position = i2;
        Element e2 = heap.get(i2);
        e2.position = i1;
        heap.set(i1, e2);
        heap.set(i2, e1);
    }

    /**
     * 
     * Peeks at the first element of the heap
     * 
     * @return the first element in the heap
     */
    @SuppressWarnings("unchecked")
    public final T top() {
        return (T) heap.get(0).element;
    }
    
    /**
     * Removes and returns the smallest element. On an empty heap, top() throws
     * IndexOutOfBoundsException from heap.get(0) before anything changes.
     */
    public T pop() {
        T result = top();
        int last = size - 1;
        // The last element moves to the root so the removal happens at the end of the list;
        // siftDown then puts it back in order.
        swap(0, last);
        heap.remove(last);
        size--;
        // With nothing left there is no root to sift.
        if (size > 0) {
            siftDown(heap.get(0));
        }
        return result;
    }

    /**
     * Moves the element down while a child is no larger than it, taking the smaller of the two
     * children; on a tie with the parent the child still wins.
     */
    @SuppressWarnings("unchecked")
    private final void siftDown(Element sibling) {
        while (sibling != null) {
            int parentId = sibling.position;
            int child1Id = 2 * parentId;
            int child2Id = 2 * parentId + 1;
            int swapId;
            swapId = (child1Id < size && comparator.compare((T) heap.get(child1Id).element, (T) heap.get(parentId).element) <= 0) ? child1Id : parentId;
            swapId = (child2Id < size && comparator.compare((T) heap.get(child2Id).element, (T) heap.get(swapId).element) <= 0) ? child2Id : swapId;

            // The element is no larger than any child it has, so order holds below it.
            if (swapId == parentId)
                return;

            swap(parentId, swapId);
            sibling = heap.get(swapId);
        }
    }

    /**
     * 
     * clears the heap
     * 
     */
    public final void clear() {
        heap.clear();
        size = 0;
    }

    /**
     * Returns elements in list order, not in comparator order; only the first one is the minimum.
     */
    @Override
    public final Iterator<T> iterator() {
        return new Iterator<T>() {
            private MinHeap owner = MinHeap.this;
            private Iterator elements = owner.heap.iterator();

            public final boolean hasNext() {
                return elements.hasNext();
            }

            @SuppressWarnings({ "cast", "unchecked" })
            public final T next() {
                return (T) ((Element) elements.next()).element;
            }

            public final void remove() {
                // removal is not supported; does nothing
            }
        };
    }
}
