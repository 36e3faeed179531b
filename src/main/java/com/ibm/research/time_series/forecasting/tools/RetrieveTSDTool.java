/*
 * Exports time series from a provider as text: one series to standard output, every series the
 * provider lists, or the names read from a file, each into its own file under an output directory.
 * main instantiates the provider by class name, connects it once and disconnects it at the end,
 * and the mode chooses writeSeries, exportSeriesList or processNamesFile. The list and file paths
 * funnel into writeSeries, which checks that the series exists, reads all its values and hands
 * them to writeTimeseries for the '#' header and the time-value lines.
 */
package com.ibm.research.time_series.forecasting.tools;

import com.ibm.research.time_series.forecasting.IO.ITSProvider;
import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.timeseries.ITSDescriptor;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;
import com.ibm.research.time_series.forecasting.util.CommandArgs;
import com.ibm.research.time_series.forecasting.util.PMLogger;
import com.ibm.research.time_series.forecasting.util.PMUtilities;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/***
 * This is a class to retrieve the time series data from a data source.
 *
 */

@Deprecated
public class RetrieveTSDTool {

	private ITSProvider provider = null;
	/**
	 * Prefix for exported file paths; null yields a path starting at '/'.
	 */
	private String outputDir = null;

	/**
	 * @param tsprovider provider of the time series to retrieve
	 * @param outputDir directory receiving the files written for lists of time series
	 */
	public RetrieveTSDTool(ITSProvider tsprovider, String outputDir) {
		this.provider = tsprovider;
		this.outputDir = outputDir;
	}

	
	/**
	 * Logs a warning and writes nothing when the series is absent; a read failure is rethrown as a
	 * PMException carrying the original message.
	 */
	private void writeSeries(String tsID, PrintStream out) throws PMException {
		ITSDescriptor tsDescriptor = this.provider.getDescriptor(tsID);
		if(this.provider.exists(tsDescriptor) == false) {
			PMLogger.logger.warning("No time series with name " + tsID + " exists in repository");
			return;
		}
		ITimeseries timeseries = null;
		try {
			timeseries = this.provider.getAllValuesForTS(tsDescriptor);
		}
		catch (PMException e) {
			throw new PMException("Failed to retrieve time series data for evaluation: " + e.getMessage());
		}
		RetrieveTSDTool.writeTimeseries(tsID, timeseries, out);
	
	}

	/**
	 * Every line of the file, blank ones included, is taken as one series name and the whole list
	 * is passed to exportSeriesList.
	 */
	private void processNamesFile(String tsNamesFile) throws PMException {
		ArrayList<String> tsNamesList = new ArrayList<String>();
		try {
			FileReader inFile = new FileReader(tsNamesFile);
			BufferedReader inBuffer = new BufferedReader(inFile);
			String line = inBuffer.readLine();
			while (line != null) {
				tsNamesList.add(line);
				line = inBuffer.readLine();
			}		
			inBuffer.close();
			inFile.close();
		}
		catch (FileNotFoundException fnfe) {
			throw new PMException("could not find file with time series names: " + tsNamesFile);
		}
		catch (IOException ioe) {
			throw new PMException("error in reading timeseries names from file: " + tsNamesFile);
		}
		
		// An empty file only logs a warning and exports nothing.
		if (!tsNamesList.isEmpty()) {
			String[] timeseriesNames = new String[tsNamesList.size()];
			tsNamesList.toArray(timeseriesNames);
			PMLogger.logger.info("Read " + timeseriesNames.length + " timeseries names from file: " + tsNamesFile);
			exportSeriesList(timeseriesNames);
		}
		else {
			PMLogger.logger.warning("no time series have been evaluated");
		}
	}
	
	/**
	 * Failures for one series are logged and the loop moves on, so one bad name does not stop the
	 * export.
	 */
	private void exportSeriesList(String[] tsNames) {
		for (int i = 0;  i < tsNames.length; i++) {
			DateFormat dateFormat = DateFormat.getDateTimeInstance();
			System.err.println(dateFormat.format(new Date()) + ": Processing " + (i + 1) + " out of " +
					tsNames.length + ": TS= " + tsNames[i]);
			// Example: "net/foo" with outputDir "." becomes "./net-foo.txt".
			String tsFile = tsNames[i].replaceAll("/", "-");
			tsFile = ((this.outputDir == null) ? "" : this.outputDir) + "/" + tsFile + ".txt";
			PrintStream out = null;
			try {
				// The file is created before the series lookup, so a missing series leaves an
				// empty file behind.
				out = new PrintStream(tsFile);
				this.writeSeries(tsNames[i], out);
				
			}
			catch (PMException pme) {
				PMLogger.logger.warning("Failed to evaluate TS: " + tsNames[i] + " " + pme.getMessage());
			}
			catch (FileNotFoundException fne) {
				PMLogger.logger.warning("Could not create file: " + tsFile + " for output");
			}
			finally { if (out != null) out.close(); }
			try {
				// Pauses 100 ms between series; an interrupt only shortens the pause.
				Thread.sleep(100);
			}
			catch (InterruptedException ie) { }
			
			
		}
	}

	private static void writeTimeseries(String tsName, ITimeseries timeseries, PrintStream out) {
		out.println("# Timeseries: " + tsName);
		long avgInterval = timeseries.getAverageInterval();
		TimeUnits tsUnits = timeseries.getTimeUnits();
		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		// The average interval is also shown converted to hours and days in the header.
		long avgIntervalInHours = TimeUnits.convert(avgInterval, tsUnits, TimeUnits.Hours);
		long avgIntervalInDays = TimeUnits.convert(avgInterval, tsUnits, TimeUnits.Days);
		out.println("# Timeseries_interval = " + avgInterval + " " + tsUnits + "(" + avgIntervalInHours + " " +
				TimeUnits.Hours + " " + avgIntervalInDays + " " + TimeUnits.Days + ")");
		
		out.println("# Time_series_extent(native-units): " + timeseries.getStartTime() + " to " + timeseries.getEndTime());
		out.println("# Time_series_extent(date): " + dateFormat.format(TimeUnits.convert(timeseries.getStartTime(), tsUnits)) + " to " + dateFormat.format(TimeUnits.convert(timeseries.getEndTime(), tsUnits)));
		
		long[] times = timeseries.getTimeline().getTimeValues();
		double[] values = timeseries.getValues();
		out.println("# Number_values_retrieved: " + times.length);
		out.println("# Time Values");
	
		// Each data line holds the raw time in the series' units and the value, separated by a
		// space.
		for(int i = 0; i < times.length; i++) {
			long time = times[i];
			out.println(time + " " + values[i]  + " ");
		}
	}

	/**
	 * @param args -tsclass <name> -mode <run mode> (-tsname <name>| -tsnamesfile <filename>) [-outdir <dir>]
	 * @throws PMException error while trying to read time series from repository
	 * @throws InstantiationException instantiate tsprovider class
	 * @throws IllegalAccessException instantiate time series provider
	 * @throws ClassNotFoundException could not find the specified provider class
	 */
	@SuppressWarnings("unchecked") // need to get by class name
	public static void main(String args[]) throws PMException, ClassNotFoundException, IllegalAccessException, InstantiationException {
		CommandArgs cmdArgs = new CommandArgs(args);
		String tsClass = cmdArgs.getOption("-tsclass");
		String mode = cmdArgs.getOption("-mode");
		String tsName = cmdArgs.getOption("-tsname");
		String tsNamesFile = cmdArgs.getOption("-tsnamesfile");
		String tsOutDir = cmdArgs.getOption("-outdir");
		
		// Mode defaults to get and the output directory to the current directory.
		if (mode == null){
			mode = "get";
		}
		if (tsOutDir == null) {
			tsOutDir = ".";
		}
		ITSProvider tsprovider = null;
		
		// Falls back to the tsprovider.class property and throws when neither source names a
		// provider class.
		if (tsClass == null) {
			if( (tsClass = PMUtilities.getPMProperty("tsprovider.class")) == null) {
				throw new PMException("-tsclass option must be specified");
			}
		}
		Class<ITSProvider> tsProviderClass = (Class<ITSProvider>) Class.forName(tsClass);
		tsprovider = (ITSProvider) tsProviderClass.newInstance();	

		// One connection serves every mode and is released at the end or before an error is
		// rethrown.
		tsprovider.connect();
		
		RetrieveTSDTool tsRetriever = new RetrieveTSDTool(tsprovider, tsOutDir);
		if (mode.equals("get")) {
			try {
				tsRetriever.writeSeries(tsName, System.out);
			} catch (PMException pme) {
				// The provider is disconnected before the error is rethrown, since the final
				// disconnect is skipped.
				tsprovider.disconnect();
				throw pme;
			}
		}
		else if (mode.equals("getall")) {
			ITSDescriptor[] tsDescriptors = null;
			try {
				// A failed listing logs a severe message, disconnects and ends main without
				// exporting.
				tsDescriptors = tsRetriever.provider.getAllTSDesc();
			}catch (PMException pme) {
				PMLogger.logger.severe("could not retrieve all time series descriptors from the TS repository");
				tsprovider.disconnect();
				return;
			}
			String[] timeseriesNames = new String[tsDescriptors.length];
			for (int i = 0; i < timeseriesNames.length; i++) {
				timeseriesNames[i] = tsDescriptors[i].getName();
			}
			PMLogger.logger.info("Retrieved " + timeseriesNames.length + " timeseries from the TS repository");
			tsRetriever.exportSeriesList(timeseriesNames);
		}
		else if (mode.equals("getfile") && (tsNamesFile != null)) {
			try {
				tsRetriever.processNamesFile(tsNamesFile);
			} catch (PMException pme) {
				tsprovider.disconnect();
				throw pme;
			}
		}
		else {
			System.err.println("Unrecognized mode value. Use either \"get\", or \"getall\", or \"getfile\".");
		}
		tsprovider.disconnect();
	}
}
