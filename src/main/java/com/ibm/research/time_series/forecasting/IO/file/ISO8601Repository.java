package com.ibm.research.time_series.forecasting.IO.file;

import com.ibm.research.time_series.forecasting.IO.AbstractTSRepository;
import com.ibm.research.time_series.forecasting.IO.memory.ITSRepository;
import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.timeseries.ITSDescriptor;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;
import com.ibm.research.time_series.forecasting.timeseries.TSDescriptor;
import com.ibm.research.time_series.forecasting.util.PMLogger;
import com.ibm.research.time_series.forecasting.util.PMUtilities;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A data repository connection to timeseries stored in (one or more) files,
 * organized in a separate directory. The directory can be passed to the
 * repository as an argument at object instantiation or the default directory
 * will be taken from the properties. Each file is a time series containing data
 * points with ISO 8601 timestamps.
 */
public class ISO8601Repository extends AbstractTSRepository implements ITSRepository {

	private static final long serialVersionUID = -1494710744180513423L;

	/**
	 * The CSV Separator for timeseries files.
	 */
	public static char SEPARATOR = ',';

	/**
	 * Transient, so a deserialized repository starts disconnected and needs connect() again before
	 * getAllTSDesc() lists anything.
	 */
	protected transient boolean isConnected = false;
	protected String dataSourceName;
	/** The current working directory */
	public File workingDir = null;

	// File Repository properties from property file
	public static final String TS_DIRECTORY_PROPERTY = "iso8601.dir";

	/**
	 * Passed as both bounds by getAllValuesForTS. The two are equal, so the startDate > endDate
	 * guard lets the call through, and trim receives -1 for each.
	 */
	public static final int DEFAULT_UNDEFINED_VALUE = -1;

	/**
	 * Creates an instance of the repository connection. The path to the working
	 * directory is taken from the TS_DIRECTORY_PROPERTY property.
	 * 
	 * @throws PMException if the working directory cannot be created.
	 * 
	 */
	public ISO8601Repository() throws PMException {
		this(null);
	}

	/**
	 * Creates an instance of the repository connection. The path to the data
	 * files source directory containing the files must be passed as a parameter.
	 * 
	 * @param dirPath A path to the directory containing the time series files. If
	 *                null a working directory must be specified in the properties.
	 * @throws PMException if the working directory cannot be created.
	 * 
	 */

	public ISO8601Repository(String dirPath) throws PMException {

		// An explicit dirPath wins; the iso8601.dir property is read only when it is null.
		String workingDirectoryPath = dirPath;
		// try to get properties and default workingDir specified
		if (workingDirectoryPath == null) {
			workingDirectoryPath = PMUtilities.getPMProperty(TS_DIRECTORY_PROPERTY);
		}

		File theDir = new File(workingDirectoryPath);

		// A missing directory is created with any missing parents. An existing path is kept
		// without checking that it is a directory.
		if (!theDir.exists()) {
			if (!theDir.mkdirs()) {
				PMLogger.logger.severe("Cannot create working directory: " + workingDirectoryPath);
				throw new PMException("Cannot create working directory: " + workingDirectoryPath);
			}
		}
		this.workingDir = theDir;
		// The name embeds the directory path, so repositories on different directories get
		// different descriptors and compare unequal.
		this.dataSourceName = "ISO8601:" + this.workingDir.getPath();
	} /* constructor */

	/**
	 * Resolve name to file
	 * 
	 * @param name a file name with or without path
	 * @return a File object if the file resolution succeeded, null otherwise
	 */
	private File resolveFile(String name) {
		if (name == null) {
			return null;
		}
		// a unix path format for the input
		String unixPath = name.replaceAll("/", "\\/");
		File resolvedFile = null;
		// try first the path
		resolvedFile = new File(unixPath);
		// The name is tried first as given, absolute or relative to the process directory, and
		// only then under workingDir.
		if (resolvedFile.exists()) {
			return resolvedFile;
		}

		// try the absolute wds
		if (this.workingDir != null) {
			// java.io.File collapses the doubled separator, so this is workingDir/name.
			resolvedFile = new File(this.workingDir.getAbsolutePath() + '/' + '/' + unixPath);
			if (resolvedFile.exists()) {
				return resolvedFile;
			}
		}

		return null;
	}

	/**
	 * Returns a file name in this implementation
	 * 
	 * @param tsName Timeseries name to convert, in the form source/metricName
	 */
	private String toFilePath(String tsName) {
		// Names are flattened to one file per series in workingDir, e.g. "host1/cpu" becomes
		// workingDir + "/host1_cpu". A name without '/' maps to itself, so names returned by
		// getAllTSDesc read back the same file.
		String filePath = tsName.replaceAll("/", "_");
		filePath = workingDir + "/" + filePath;
		return filePath;
	}

	/**
	 * Connects to the repository
	 * 
	 * @see com.ibm.research.time_series.forecasting.IO.memory.ITSRepository
	 */
	@Override
	public void connect() {
		this.isConnected = true;
	}

	/**
	 * 
	 * Disconnects from the Repository instance.
	 * 
	 */
	@Override
	public void disconnect() {
		this.isConnected = false;
	}

	/**
	 * 
	 * Checks if the timeseries exists
	 * 
	 * @param desc a TimeseriesDescriptor for the timeseries.
	 * @return true if the timeseries exists, false otherwise.
	 */
	public boolean exists(ITSDescriptor desc) {
		if (desc == null)
			return false;
		if (desc.getName() == null)
			return false;

		// toFilePath already prefixes workingDir, so resolveFile matches on its first attempt.
		if (resolveFile(toFilePath(desc.getName())) != null)
			return true;

		return false;
	}

	/**
	 * Gets all available TS descriptors for the repository [Recommended for
	 * discovery purposes only]
	 * 
	 * @return array of ITSDescriptors
	 */
	public ITSDescriptor[] getAllTSDesc() throws PMException {

		ITSDescriptor[] tsd = null;
		// Disconnected, an empty directory and a failed listing all yield null, never an empty
		// array.
		if (!isConnected())
			return tsd;
		// return all files in the directory
		File[] files = this.workingDir.listFiles(new FileFilter() {
			@Override
			public final boolean accept(File file) {
				// Only regular files count; subdirectories and dot-prefixed hidden files are
				// skipped.
				if (file.isFile() && !(file.getName().startsWith("."))) {
					return true;
				}
				return false;
			}
		});

		// process each file as TS descriptor
		if ((files != null) && (files.length != 0)) {
			ArrayList<ITSDescriptor> list = new ArrayList();
			for (int i = 0; i < files.length; i++)
				if (files[i] != null)
					list.add(getDescriptor(files[i].getName()));

			if (list.size() > 0) {
				tsd = new ITSDescriptor[list.size()];
				tsd = list.toArray(tsd);
			}
		}

		return tsd;
	}

	/**
	 * Gets one descriptor for a timeseries based on a name.
	 * 
	 * @param name the String name of the timeseries.
	 * @return a Timeseries descriptor object.
	 */
	public ITSDescriptor getDescriptor(String name) {
		if (name == null)
			return null;

		ITSDescriptor tsd = new TSDescriptor(this.dataSourceName, name);
		return tsd;
	}

	/**
	 * Retrieve the entire set of timeseries values for a Timeseries.
	 * 
	 * @param description the TSDescriptor object for the timeseries we are
	 *                    retrieving.
	 * @return an ITimeseries object.
	 * @throws PMException if the file cannot be found or read.
	 */

	public ITimeseries getAllValuesForTS(ITSDescriptor description) throws PMException {
		return getTSValues(description, DEFAULT_UNDEFINED_VALUE, DEFAULT_UNDEFINED_VALUE);
	}

	/**
	 * Retrieve the set of timeseries values for a Timeseries between given dates.
	 * 
	 * @param description         the TSDescriptor object for the timeseries we are
	 *                            retrieving.
	 * @param startDate           A start date
	 * @param endDate             end date we are trying to obtain data for.
	 * @return an ITimeseries object trimmed to the given dates, or null
	 * @throws PMException if the file cannot be found or read.
	 */
	public ITimeseries getTSValues(ITSDescriptor description, long startDate, long endDate) throws PMException {

		// A null descriptor or an inverted range gives null rather than an exception. An endDate
		// of -1 means no limit.
		if ((description == null) || (endDate != -1 && startDate > endDate))
			return null;
		// resolve the file of the timeseries
		File theFile = resolveFile(toFilePath(description.getName()));

		if (theFile == null) {
			PMLogger.logger.warning("File " + description.getName() + " does not seem to exist in: "
					+ workingDir.getAbsolutePath());
			return null;
		}
		ISO8601TSFile reader = new ISO8601TSFile();
		ITimeseries[] tsArray = null;
		try {
			tsArray = reader.read(new FileInputStream(theFile));
		} catch (FileNotFoundException e) {
			throw new PMException("Couldn't find ISO 8601 file " + theFile, e);
		} catch (IOException e) {
			throw new PMException("Couldn't read ISO 8601 file " + theFile, e);
		}
		if (tsArray == null)
			return null;
		// Only the first series read from the file is used; any further series in it are ignored.
		return tsArray[0].trim(startDate, endDate);
	}

	/**
	 * Get the connected status of the repository
	 */
	@Override
	public boolean isConnected() {
		return isConnected;
	}

	/**
	 * Gets the current count of available TSs in the repository.
	 * 
	 * @return An int value with the current count of timeseries entities kept in
	 *         repository.
	 */
	public int tsCount() {
		ITSDescriptor[] tsd = null;
		try {
			tsd = getAllTSDesc();
		} catch (PMException e) {
			PMLogger.logger.info(
					"Could not discover any timeseries files from working directory:" + this.workingDir.toString());
		}
		// Null from a disconnected repository, an empty directory or a failed discovery counts as
		// zero.
		if (tsd == null) {
			return 0;
		}
		return tsd.length;
	}

	/**
	 * Replaces/puts a timeseries to the repository with the given name.
	 * 
	 * @param name a String name of the timeseries.
	 * @param ts   the ITimeseries to put
	 * @return the ITimeseriesDescriptor object.
	 * @throws PMException if the time series cannot be written.
	 */
	public ITSDescriptor put(String name, ITimeseries ts) throws PMException {
		// No connection check, so put writes even while disconnected. The descriptor keeps the
		// name as given, not the flattened file name.
		ITSDescriptor tsd = getDescriptor(name);
		String outputFile = toFilePath(name);
		ISO8601TSFile writer = new ISO8601TSFile();
		try {
			writer.write(outputFile, ts);
		} catch (IOException e) {
			throw new PMException("Could not write time series to file " + outputFile, e);
		}
		return tsd;
	}

	/**
	 * Removes a timeseries from the repository with the given name.
	 * 
	 * @param name a String name of the timeseries.
	 * @return true if successful, false if any failure.
	 */
	public boolean remove(String name) {
		// The path is built without resolveFile; false covers both a missing file and a failed
		// delete.
		String filePath = toFilePath(name);
		File theFile = new File(filePath);

		return theFile.delete();
	}

	@Override
	public int hashCode() {
		// Only dataSourceName and workingDir take part, as in equals, so connecting changes
		// neither equality nor hash.
		int prime = 31;
		int result = 1;
		result = prime * result + ((this.dataSourceName == null) ? 0 : this.dataSourceName.hashCode());

		result = prime * result + ((this.workingDir == null) ? 0 : this.workingDir.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ISO8601Repository))
			return false;
		ISO8601Repository other = (ISO8601Repository) obj;
		if (this.dataSourceName == null) {
			if (other.dataSourceName != null)
				return false;
		} else if (!this.dataSourceName.equals(other.dataSourceName))
			return false;

		if (this.workingDir == null) {
			if (other.workingDir != null)
				return false;
		} else if (!this.workingDir.equals(other.workingDir))
			return false;

		return true;
	}

}
