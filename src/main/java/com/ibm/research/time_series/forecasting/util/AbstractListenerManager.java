package com.ibm.research.time_series.forecasting.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of listeners and calls each of them with the same arguments. Subclasses know the
 * listener type and how to call it.
 */
public abstract class AbstractListenerManager implements Serializable {
	private static final long serialVersionUID = -2735478209843556174L;

	private final List<Object> listeners = new ArrayList<>();

	public synchronized void add(Object listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized boolean remove(Object listener) {
		return listeners.remove(listener);
	}

	public synchronized boolean hasListeners() {
		return !listeners.isEmpty();
	}

	/**
	 * Calls every listener, in the order they were added, with the given arguments.
	 */
	public void callListeners(Object... args) {
		Object[] current;
		synchronized (this) {
			current = listeners.toArray();
		}
		for (Object listener : current)
			callListener(listener, args);
	}

	/**
	 * Calls one listener.
	 */
	public abstract void callListener(Object listener, Object[] args);
}
