package com.ibm.research.time_series.core.utils;

import java.io.Serializable;

/**
 * A state that is updated by each input it sees.
 *
 * @param <S> the state's value
 * @param <I> the input type
 */
public interface State<S, I> extends Serializable {
	S get();

	void update(I input);
}
