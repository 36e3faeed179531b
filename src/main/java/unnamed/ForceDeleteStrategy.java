/*
 * Names a delete strategy "Force" that hands the file to FileUtils.forceDelete, so a failure
 * reaches the caller as IOException instead of a false result.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileDeleteStrategy;
import org.apache.commons.io.FileUtils;

/**
 * Force deletion strategy
 */
public final class ForceDeleteStrategy extends FileDeleteStrategy {
	public ForceDeleteStrategy() {
		super("Force");
	}

	/**
	 * Forces a deletion
	 */
	@Override
	public final boolean doDelete(File fileToDelete) throws IOException {
		FileUtils.forceDelete(fileToDelete);
		return true;
	}
}
