package com.ibm.research.time_series.forecasting.IO.file.internal;

import com.ibm.research.time_series.forecasting.IO.AbstractTSProvider;
import com.ibm.research.time_series.forecasting.IO.ITSProvider;
import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.timeseries.ITSDescriptor;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;
import com.ibm.research.time_series.forecasting.timeseries.TSDescriptor;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;
import com.ibm.research.time_series.forecasting.timeseries.Timeseries;
import com.ibm.research.time_series.forecasting.util.PMLogger;
import com.ibm.research.time_series.forecasting.util.PMUtilities;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.StringTokenizer;

import unnamed.TimedValue;

/**
 * A data Provider connection to timeseries stored in (one or more) files,
 * organized in a separate directory. The directory can be passed to the file
 * provider as an argument at object instantiation or the default directory will
 * be taken from the properties or the current directory. Each file is a time
 * series containing records with the following parts: timestamp value
 * 
 * The timestamp is an integer Unix epoch time in seconds and the value is a
 * floating point number.
 */
public class FileTSProvider extends AbstractTSProvider implements ITSProvider {

	private static final long serialVersionUID = 1661668671148087827L;

	/**
	 * The data source name used in the descriptors of this provider
	 */
	public static final String DATA_SOURCE_NAME = "File";

	/** The current working directory */
	public File workingDir = null;

	/**
	 * Transient, so a deserialized provider is disconnected and then compares unequal to a
	 * connected original.
	 */
	private transient boolean connected = false;

	// File Provider properties from property file
	public static final String FILE_TS_DIRECTORY_PROPERTY = "files.dir";
	/** the key of the operating systems.user.directory property */
	public static final String CURRENT_DIR_SYS_PROPERTY = "user.dir";

	public static final int DEFAULT_UNDEFINED_VALUE = -1;

	/**
	 * Creates an instance of the Provider Connection. The working directory is
	 * taken from the FILE_TS_DIRECTORY_PROPERTY property or, failing that, the
	 * current directory.
	 * 
	 * @throws PMException if no valid working directory is found.
	 * 
	 */
	public FileTSProvider() throws PMException {
		this(null);
	}

	/**
	 * Creates an instance of the Provider connection. The path to the data files
	 * source directory containing the files must be passed as a parameter.
	 * 
	 * @param path A path to the directory containing the time series files. If null
	 *             a working directory is taken from the properties or the current
	 *             directory. The path itself may be relative to the current
	 *             directory or absolute.
	 * @throws PMException if no valid working directory is found.
	 * 
	 */

	public FileTSProvider(String path) throws PMException {

		String workingDirectoryPath = path;
		// workingDir is still null here, so resolveFile only tries the path as given, absolute or
		// relative to the process directory.
		File theDir = resolveFile(workingDirectoryPath);
		// if the directory not found try to get from properties
		if (theDir == null || (theDir.isDirectory() == false)) {
			try {
				workingDirectoryPath = PMUtilities.getPMProperty(FILE_TS_DIRECTORY_PROPERTY);
				theDir = resolveFile(workingDirectoryPath);
			} catch (Exception e) {
				// Property errors are logged and swallowed so the user.dir fallback still runs.
				PMLogger.logger.severe("Error reading/parsing properties for repository" + e.getMessage());
			}
			if (theDir == null || (theDir.isDirectory() == false)) {
				workingDirectoryPath = System.getProperty(CURRENT_DIR_SYS_PROPERTY);
				theDir = resolveFile(workingDirectoryPath);
			}
		} // end if

		// test if still null
		if (theDir == null || (theDir.isDirectory() == false)) {
			PMLogger.logger.severe("Cannot find a valid working directory");
			throw new PMException("No working directory exists!");
		} else {
			// set workingDirectory field
			PMLogger.logger.info("FileTSRepository: working directory is: " + theDir.getPath());
			this.workingDir = theDir;
		}
	} /* constructor */

	/**
	 * Resolve name to file
	 * 
	 * @param name a file name with or without path
	 * @return a File object if the file resolution succeeded, null otherwise
	 */
	private File resolveFile(String name) {
		if (name == null)
			return null;

		File resolvedFile = new File(name);

		if (resolvedFile.exists())
			return resolvedFile;

		// try the absolute wds
		if (this.workingDir != null) {

			// java.io.File collapses the doubled separator, so this is workingDir/name.
			resolvedFile = new File(this.workingDir.getAbsolutePath() + '/' + '/' + name);
			if (resolvedFile.exists())
				return resolvedFile;
		}

		return null;
	}

	/**
	 * Connects to the provider
	 * 
	 * @see com.ibm.research.time_series.forecasting.IO.ITSProvider
	 */
	@Override
	public void connect() {
		this.connected = true;
	}

	/**
	 * 
	 * Disconnects from the Provider instance.
	 * 
	 */
	@Override
	public void disconnect() {
		this.connected = false;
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

		// The name is tried as given before workingDir, so a bare file name from getAllTSDesc
		// resolves under workingDir, and an existing path outside it also counts.
		if (resolveFile(desc.getName()) != null)
			return true;

		return false;
	}

	/**
	 * Gets all available TS descriptors for the provider [Recommended for discovery
	 * purposes only]
	 * 
	 * @return array of ITSDescriptors
	 */
	public ITSDescriptor[] getAllTSDesc() {

		ITSDescriptor[] tsd = null;
		// isConnected also requires workingDir, so this returns null rather than listing a null
		// directory.
		if (!isConnected())
			return tsd;
		// return all files in the directory
		File[] files = this.workingDir.listFiles(new FileFilter() {
			@Override
			public final boolean accept(File file) {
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

		} else {
			// Reached for an empty directory and also when listFiles fails and returns null.
			PMLogger.logger.info("No files were found in the working directory: " + this.workingDir.toString());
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

		ITSDescriptor tsd = new TSDescriptor(DATA_SOURCE_NAME, name);
		return tsd;
	}

	/**
	 * Retrieve the entire set of timeseries values for a Timeseries.
	 * 
	 * @param description the TSDescriptor object for the timeseries we are
	 *                    retrieving.
	 * @return the list of timeseries values/forecasts.
	 * @throws PMException if no values could be read from the file.
	 */
	@Override
	public ITimeseries getAllValuesForTS(ITSDescriptor description) throws PMException {
		return getTSValues(description, DEFAULT_UNDEFINED_VALUE, DEFAULT_UNDEFINED_VALUE);
	}

	/**
	 * Retrieve the set of timeseries values for a Timeseries between give dates.
	 * 
	 * @param description the TSDescriptor object for the timeseries we are
	 *                    retrieving.
	 * @param startDate   the start time (in UNIX Epoch time) to get data for.
	 * @param endDate     end date we are trying to obtain data for (endDate
	 *                    inclusive, -1 for no limit)
	 * @return the list of timeseries values between given dates (startDate <=
	 *         time <= endDate).
	 * @throws PMException if no values could be read from the file.
	 */
	public ITimeseries getTSValues(ITSDescriptor description, long startDate, long endDate) throws PMException {

		// An endDate of -1 means no limit, so only a real end before the start gives null.
		if ((description == null) || (endDate != -1 && startDate > endDate))
			return null;
		// resolve the file of the timeseries
		File theFile = resolveFile(description.getName());

		if (theFile == null) {
			PMLogger.logger.warning("File " + description.getName() + " does not seem to exist in: "
					+ this.workingDir.getAbsolutePath());
			return null;
		}
		// open the filename to read
		ArrayList<TimedValue> recList = new ArrayList<TimedValue>();

		Scanner scanner = null;
		try {
			// A file that vanished after resolution gives null, not an exception.
			scanner = new Scanner(theFile);
		} catch (FileNotFoundException e) {
			PMLogger.logger.severe("File < " + theFile.getName() + " > not found!");
			return null;
		}

		// With startDate -1 from getAllValuesForTS, only timestamps >= 0 survive, since
		// parseRecord drops -1 itself.
		if (endDate == -1)
			endDate = Long.MAX_VALUE;

		while (scanner.hasNextLine()) {
			String curLine = scanner.nextLine();
			// Comment markers are checked on the raw line, so "  # x" is not skipped and goes to
			// parseRecord.
			if ((curLine != null) && (!curLine.startsWith("#")) && (!curLine.startsWith("%"))
					&& (curLine.trim().length() != 0)) {
				TimedValue tv = parseRecord(curLine);
				// Both bounds are inclusive; lines parseRecord rejects are dropped silently.
				if (tv != null && (tv.timestamp >= startDate && tv.timestamp <= endDate))
					recList.add(tv);
			}
		} // while has next line

		scanner.close(); // close the file

		// No matching record, whether from an empty file, only rejected lines or an empty range,
		// is an error, not an empty series.
		if (recList.size() == 0) {
			PMLogger.logger.warning("Could not read properly timestamps and values for timeseries");
			throw new PMException(
					"Unequal number of timestamps and values read from the time series file " + theFile.getName());
		}
		// this will make a ts with the times at seconds
		long[] timeStamps = new long[recList.size()];
		double[] values = new double[recList.size()];
		/* time units of the input data as of now */
		TimeUnits timeUnits;

		Iterator<TimedValue> it = recList.iterator();
		int i = 0;
		// recList holds no nulls, so i reaches timeStamps.length and no trailing zeros remain.
		// Points keep file order; nothing sorts or deduplicates timestamps.
		while (it.hasNext() && i < timeStamps.length) {
			TimedValue tv = it.next();

			if (tv != null) {
				timeStamps[i] = tv.timestamp;
				values[i] = tv.value;
				i++;
			}
		}
		// Timestamps are taken as epoch seconds, as the file format prescribes.
		timeUnits = TimeUnits.Seconds;

		ITimeseries ts = new Timeseries(timeUnits, timeStamps, values);

		return ts;
	}

	/**
	 * Parses a timeseries record into a TimedValue object. The record/line should
	 * be timestamp<sp>value[<sp>...]. Other fields are ignored.
	 * 
	 * @param line a line with a datapoint
	 * @return a TimedValue object for the datapoint or null if the line not parsed
	 *         successfully
	 */
	private TimedValue parseRecord(String line) {
		if (line == null)
			return null;

		TimedValue tv = null;
		long ts = -1;
		double value = -1;

		String s = null;
		// Default delimiters are whitespace only, so a comma-separated line is one token and is
		// rejected.
		StringTokenizer tok = new StringTokenizer(line);

		try {
			// nextToken never returns null; a line with fewer than two tokens throws
			// NoSuchElementException and yields null below.
			if ((s = tok.nextToken()) != null) {
				try {
					ts = Long.parseLong(s);
				} catch (NumberFormatException e) {
					ts = -1; // not a valid timestamp
				}
			}
			if ((s = tok.nextToken()) != null) {
				try {
					value = Double.parseDouble(s);
				} catch (NumberFormatException e) {
					// skip the entire record as this means no value
					ts = -1;
				}
			}
		} catch (NoSuchElementException e) {
			PMLogger.logger.warning("timeseries input record could not be parsed correctly");
			return null;
		}

		// -1 doubles as the failure marker, so a record whose timestamp is literally -1 is dropped
		// too.
		if (ts != -1) {
			tv = new TimedValue(this, ts, value);
		}

		return tv;
	}

	/**
	 * Get the connected status of the provider
	 */
	@Override
	public boolean isConnected() {
		if (this.connected && this.workingDir != null)
			return true;
		else
			return false;
	}

	@Override
	public int hashCode() {
		int prime = 31;
		int result = 1;
		// The connected flag is in both hash and equals (1231/1237 are the Boolean.hashCode
		// values), so connect or disconnect changes both. Don't toggle it while the provider sits
		// in a hash-based collection.
		result = prime * result + (this.connected ? 1231 : 1237);
		result = prime * result + ((this.workingDir == null) ? 0 : this.workingDir.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof FileTSProvider))
			return false;
		FileTSProvider other = (FileTSProvider) obj;
		if (this.connected != other.connected)
			return false;
		if (this.workingDir == null) {
			if (other.workingDir != null)
				return false;
		} else if (!this.workingDir.equals(other.workingDir))
			return false;
		return true;
	}

}
