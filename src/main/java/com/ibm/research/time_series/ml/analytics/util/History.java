package com.ibm.research.time_series.ml.analytics.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An ArrayList that drops its oldest elements from the front once its size reaches depth. The
 * default depth is Integer.MAX_VALUE.
 */
public class History<E> extends ArrayList<E> {

	/** For serialization. */
	private static final long serialVersionUID = 5355823494664240059L;

	/** The size of the list at which elements should be removed from the front. */
	private int depth = Integer.MAX_VALUE;

	/**
	 * Constructs an empty list with an initial capacity of ten.
	 */
	public History() {
	}

	/**
	 * Constructs an empty list with the specified initial capacity.
	 *
	 * @param initialCapacity
	 *            The initial capacity of the list
	 * @param depth
	 *            The size of the list at which elements should be removed from
	 *            the front.
	 * @throws IllegalArgumentException
	 *             if the specified initial capacity is negative
	 */
	public History(int initialCapacity, int depth) {
		super(initialCapacity);
		// Any depth is accepted. With depth 1 only the newest remaining element is kept, and with
		// depth 0 or less the list is left empty.
		this.depth = depth;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.ArrayList#add(java.lang.Object)
	 */
	@Override
	public boolean add(E e) {

		// Now forward to super implementation
		super.add(e);

		// Remove from front until within depth
		this.trimToDepth();

		// Always returns true
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.ArrayList#add(int, java.lang.Object)
	 */
	@Override
	public void add(int index, E element) {

		// Trimming runs after insertion, so an element inserted at index 0 of a full history is
		// removed at once.
		super.add(index, element);

		this.trimToDepth();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.ArrayList#addAll(int, java.util.Collection)
	 */
	@Override
	public boolean addAll(int index, Collection<? extends E> c) {

		// Now forward to super implementation
		boolean change = super.addAll(index, c);

		// Remove from front until within depth
		this.trimToDepth();

		// Return the changed state
		return change;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.ArrayList#addAll(java.util.Collection)
	 */
	@Override
	public boolean addAll(Collection<? extends E> c) {

		// Perform all the addAll work before trimming the history
		boolean change = super.addAll(c);

		// Remove from front until within depth
		this.trimToDepth();

		return change;
	}

	/**
	 * Enforces the limit on elements in this list. Removes elements from the
	 * front of the list until it is within the depth limit.
	 */
	private void trimToDepth() {

		// Stops at size depth. With depth 3, adding d to [a,b,c] by add or addAll gives [b,c,d].
		while (this.size() > 0 && this.size() > depth) {
			// Each removal shifts the remaining elements, so trimming many at once costs quadratic
			// time.
			this.remove(0);
		}
	}

	/**
	 * Returns the size of the history, the number of elements which this list
	 * can contain.
	 *
	 * @return int depth size
	 */
	public int getDepth() {
		return depth;
	}

	/**
	 * Sets the size of the history, the number of elements to contain. This can
	 * be reduced and will remove elements.
	 *
	 * @param depth
	 *            the new depth number of elements to contain.
	 */
	public void setDepth(int depth) {

		// Trimming runs only when the depth changes; an unchanged depth leaves an over-full list
		// as it is.
		if (depth != this.depth) {
			this.depth = depth;

			// Remove from front until within depth
			trimToDepth();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.ArrayList#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Depth is mixed in so that the hash agrees with equals, which also compares depth.
		result = prime * result + depth;
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.ArrayList#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		// obj is non-null here because super.equals returned true.
		if (getClass() != obj.getClass()) {
			return false;
		}
		History<?> other = (History<?>) obj;
		if (depth != other.depth) {
			return false;
		}
		return true;
	}
	
}
