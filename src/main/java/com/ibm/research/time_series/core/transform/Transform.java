package com.ibm.research.time_series.core.transform;

import java.io.Serializable;

/**
 * Base of all transforms. A transform that works on windows reports their size and step.
 */
public abstract class Transform implements Serializable {
	private static final long serialVersionUID = 4412787520093146436L;

	/** the size of the window the transform looks at; 0 when it works on single observations */
	public long getWindow() {
		return 0;
	}

	/** how far the window moves each time */
	public long getStep() {
		return 1;
	}
}
