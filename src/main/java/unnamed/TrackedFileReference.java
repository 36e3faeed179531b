/*
 * A phantom reference carrying a file path and the strategy used to delete that file once its
 * marker object becomes unreachable and the reference is queued. A null strategy falls back to
 * normal deletion.
 */
package unnamed;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;

import org.apache.commons.io.FileDeleteStrategy;

/**
 * A phantom reference which tracks a file.
 */
public final class TrackedFileReference extends  PhantomReference<Object> {
	final String path;
	final FileDeleteStrategy strategy;

	public TrackedFileReference(String path, FileDeleteStrategy strategy, Object marker, ReferenceQueue<? super Object> queue) {
		super(marker, queue);
		this.path = path;
		this.strategy = strategy == null ? FileDeleteStrategy.NORMAL : strategy;
	}
}
