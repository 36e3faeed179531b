/*
 * Runs as a top-priority daemon thread that drains the linked tracker's reference queue. For each
 * reference it deletes the file with that reference's strategy and records the path if deletion
 * fails. It loops until the tracker is marked to exit when finished and no tracked references
 * remain.
 */
package unnamed;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileCleaningTracker;

/**
 * A thread that deletes the files.
 */
public final class FileReaperThread extends Thread{
	private FileCleaningTracker tracker;

	public FileReaperThread(FileCleaningTracker trackerToLink) {
		super("File Reaper");
		tracker = trackerToLink;
		this.setPriority(Thread.MAX_PRIORITY);
		this.setDaemon(true);
	}

	@Override
	public final void run() {
		while (!tracker.exitWhenFinished || !tracker.trackers.isEmpty()) {
			try {
				// remove() blocks until a reference is queued; an interrupt is swallowed and the
				// loop condition is checked again.
				TrackedFileReference trackedFileReference = (TrackedFileReference)tracker.q.remove();
				tracker.trackers.remove(trackedFileReference);
				if (!trackedFileReference.strategy.deleteQuietly(new File(trackedFileReference.path))) {
					List list = tracker.deleteFailures;
					list.add(trackedFileReference.path);
				}
				trackedFileReference.clear();
			} catch (InterruptedException e) {
			}
		}
	}
}
