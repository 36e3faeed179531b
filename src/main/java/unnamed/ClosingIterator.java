/*
 * Wraps a stream's iterator and closes the stream once iteration ends: hasNext closes it when no
 * element remains, and next closes it when the element it returns is null. Callers can also close
 * it directly through Closeable.
 */
package unnamed;

import java.io.Closeable;
import java.util.Iterator;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * An iterator that closes itself when at the end
 *
 * @param <E> element type
 */
public final class ClosingIterator<E> implements Closeable, Iterator<E> {

	public static <T> Iterator<T> iteratorOf(Stream<T> stream) {
		return new ClosingIterator<>(stream);
	}

	private final Stream<E> stream;
	private final Iterator<E> iterator;

	private ClosingIterator(Stream<E> stream) {
		this.stream = Objects.requireNonNull(stream, "stream");
		iterator = stream.iterator();
	}

	@Override
	public final boolean hasNext() {
		boolean hasNext;
		// The result is saved first so it can still be returned after the stream has been closed.
		if (!(hasNext = iterator.hasNext())) {
			close();
		}
		return hasNext;
	}

	@Override
	public final E next() {
		E value = iterator.next();
		if (value == null) {
			close();
		}
		return value;
	}

	@Override
	public final void close() {
		stream.close();
	}
}
