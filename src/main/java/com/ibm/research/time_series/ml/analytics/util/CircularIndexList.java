package com.ibm.research.time_series.ml.analytics.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * The {@link CircularIndexList}, used for creating a {@link List} that will
 * wrap indexes around if the index is out of range of the list.
 *
 * @param <T>
 *            The type of element in the list.
 */
public final class CircularIndexList<T> implements List<T> {

    /**
     * The list of elements.
     */
    private final List<T> elements;

    /**
     * Instantiates a new circular index list.
     */
    public CircularIndexList() {
        super();

        // Instantiate the list
        this.elements = new ArrayList<T>();
    }

    /**
     * Instantiates a new circular index list.
     *
     * @param initialCapacity
     *            The initial capacity.
     */
    public CircularIndexList(final int initialCapacity) {
        super();

        // Instantiate the list
        this.elements = new ArrayList<T>(initialCapacity);
    }

    /**
     * Instantiates a new circular index list.
     *
     * @param collection
     *            The collection to initialize this full of.
     */
    public CircularIndexList(final Collection<? extends T> collection) {
        super();

        // Instantiate the list
        this.elements = new ArrayList<T>(collection);
    }

    /**
     * Wraps the index to fit it into this list's size.
     *
     * @param index
     *            The index to wrap.
     * @return The wrapped index.
     */
    private final int wrapIndex(final int index) {

        final int size = this.size();
        // Nothing to wrap around in an empty list
        if (size == 0) {
            // An empty list returns the index unchanged, so the backing list's own bounds checks
            // apply. Only add(0, e) succeeds on an empty list.
            return index;
        }
        // Java's % keeps the sign of the dividend, so size is added before the second %. With size
        // 5, -1 maps to 4 and 7 maps to 2.
        return ((index % size) + size) % size;
    }

    /*
     * (non-Javadoc)
     * @see java.util.List#size()
     */
    @Override
    public final int size() {

        return this.elements.size();
    }

    /*
     * (non-Javadoc)
     * @see java.util.List#isEmpty()
     */
    @Override
    public final boolean isEmpty() {

        return this.elements.isEmpty();
    }

    /*
     * (non-Javadoc)
     * @see java.util.List#contains(java.lang.Object)
     */
    @Override
    public final boolean contains(final Object o) {

        return this.elements.contains(o);
    }

    /*
     * (non-Javadoc)
     * @see java.util.List#iterator()
     */
    @Override
    public final Iterator<T> iterator() {

        // Iteration does not wrap; it visits each element once in stored order.
        return this.elements.iterator();
    }

    /*
     * (non-Javadoc)
     * @see java.util.List#toArray()
     */
    @Override
    public final Object[] toArray() {

        return this.elements.toArray();
    }

    /*
     * (non-Javadoc)
     * @see java.util.List#toArray(java.lang.Object[])
     */
    @Override
    public final <A> A[] toArray(final A[] a) {

        return this.elements.toArray(a);
    }

    /*
     * (non-Javadoc)
     * @see java.util.List#add(java.lang.Object)
     */
    @Override
    public final boolean add(final T e) {

        return this.elements.add(e);
    }

    /*
     * (non-Javadoc)
     * @see java.util.List#remove(java.lang.Object)
     */
    @Override
    public final boolean remove(final Object o) {

        return this.elements.remove(o);
    }

    /*
     * (non-Javadoc)
     * @see java.util.List#containsAll(java.util.Collection)
     */
    @Override
    public final boolean containsAll(final Collection<?> c) {

        return this.elements.containsAll(c);
    }

    /*
     * (non-Javadoc)
     * @see java.util.List#addAll(java.util.Collection)
     */
    @Override
    public final boolean addAll(final Collection<? extends T> c) {

        return this.elements.addAll(c);
    }

    /*
     * (non-Javadoc)
     * @see java.util.List#addAll(int, java.util.Collection)
     */
    @Override
    public final boolean addAll(final int index, final Collection<? extends T> c) {

        return this.elements.addAll(index, c);
    }

    /*
     * (non-Javadoc)
     * @see java.util.List#removeAll(java.util.Collection)
     */
    @Override
    public final boolean removeAll(final Collection<?> c) {

        return this.elements.removeAll(c);
    }

    /*
     * (non-Javadoc)
     * @see java.util.List#retainAll(java.util.Collection)
     */
    @Override
    public final boolean retainAll(final Collection<?> c) {

        return this.elements.retainAll(c);
    }

    /*
     * (non-Javadoc)
     * @see java.util.List#clear()
     */
    @Override
    public final void clear() {

        this.elements.clear();
    }

    /*
     * (non-Javadoc)
     * @see java.util.List#get(int)
     */
    @Override
    public final T get(final int index) {

        return this.elements.get(wrapIndex(index));
    }

    /*
     * (non-Javadoc)
     * @see java.util.List#set(int, java.lang.Object)
     */
    @Override
    public final T set(final int index, final T element) {

        return this.elements.set(wrapIndex(index), element);
    }

    /*
     * (non-Javadoc)
     * @see java.util.List#add(int, java.lang.Object)
     */
    @Override
    public final void add(final int index, final T element) {

        // The index wraps into 0..size-1, so add(size(), e) inserts at the front, not the end. Use
        // add(e) to append.
        this.elements.add(wrapIndex(index), element);
    }

    /*
     * (non-Javadoc)
     * @see java.util.List#remove(int)
     */
    @Override
    public final T remove(final int index) {

        return this.elements.remove(wrapIndex(index));
    }

    /*
     * (non-Javadoc)
     * @see java.util.List#indexOf(java.lang.Object)
     */
    @Override
    public final int indexOf(final Object o) {

        // Returns the raw backing index, or -1 when absent. Passing that -1 to get returns the
        // last element, not an error.
        return this.elements.indexOf(o);
    }

    /*
     * (non-Javadoc)
     * @see java.util.List#lastIndexOf(java.lang.Object)
     */
    @Override
    public final int lastIndexOf(final Object o) {

        return this.elements.lastIndexOf(o);
    }

    /*
     * (non-Javadoc)
     * @see java.util.List#listIterator()
     */
    @Override
    public final ListIterator<T> listIterator() {

        return this.elements.listIterator();
    }

    /*
     * (non-Javadoc)
     * @see java.util.List#listIterator(int)
     */
    @Override
    public final ListIterator<T> listIterator(final int index) {

        // listIterator(size()) wraps to a start at 0, unlike the no-argument form.
        return this.elements.listIterator(wrapIndex(index));
    }

    /*
     * (non-Javadoc)
     * @see java.util.List#subList(int, int)
     */
    @Override
    public final List<T> subList(final int fromIndex, final int toIndex) {

        // Create a new list
        final List<T> subList = new ArrayList<T>(Math.abs(toIndex - fromIndex));

        // Add/remove based on the to and from
        if (fromIndex <= toIndex) {
            // Returns a new independent list, not a view, so changes to it never reach this list.
            // Each index wraps through get, so a range may cross the end. With size 5, subList(3,
            // 7) yields the elements at 3, 4, 0, 1.
            for (int i = fromIndex; i < toIndex; i++) {
                subList.add(get(i));
            }
        } else {
            // When fromIndex > toIndex the walk goes backwards, including fromIndex and excluding
            // toIndex. subList(2, -1) yields 2, 1, 0. On an empty list any non-empty range throws.
            for (int i = fromIndex; i > toIndex; i--) {
                subList.add(get(i));
            }
        }

        // Return the list
        return subList;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        return this.elements.toString();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        return result = prime * result
                + ((this.elements == null) ? 0 : this.elements.hashCode());
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @SuppressWarnings("unchecked")
    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Equal only to another CircularIndexList, never to a plain List holding the same
        // elements.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CircularIndexList<T> other = (CircularIndexList<T>) obj;
        if (this.elements == null) {
            if (other.elements != null) {
                return false;
            }
        } else if (!this.elements.equals(other.elements)) {
            return false;
        }
        return true;
    }
}
