/*
 * Computes and prints the power spectrum of named time series read from a provider class that is
 * chosen at run time. main parses the options, builds the provider by reflection, connects it, and
 * picks how to get the series names: from the -tsname list, from every descriptor the provider
 * holds, or from a names file. It then hands the names to evaluateSeriesNames and disconnects the
 * provider in a finally block. For each name, evaluateSeries checks that the series exists,
 * loadTimeseries clips it to the requested window, and a non-regular series is resampled at its
 * average interval. SpectrumAnalyzer then computes the power measures, and printReport writes a
 * header plus one line per measure. The shared provider must already be connected before any
 * evaluation method runs.
 */
package com.ibm.research.time_series.forecasting.tools;

import com.ibm.research.time_series.forecasting.IO.IModelRepository;
import com.ibm.research.time_series.forecasting.IO.ITSProvider;
import com.ibm.research.time_series.forecasting.IO.jdbc.JDBCModelRepository;
import com.ibm.research.time_series.forecasting.IO.memory.MemoryModelRepository;
import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.timeseries.IRegularTimeseries;
import com.ibm.research.time_series.forecasting.timeseries.ITSDescriptor;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;
import com.ibm.research.time_series.forecasting.timeseries.RegularTimeseries;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;
import com.ibm.research.time_series.forecasting.util.CommandArgs;
import com.ibm.research.time_series.forecasting.util.MathUtil;
import com.ibm.research.time_series.forecasting.util.PMLogger;
import com.ibm.research.time_series.forecasting.util.PMUtilities;
import com.ibm.research.time_series.forecasting.util.SpectrumAnalyzer;
import com.ibm.research.time_series.forecasting.util.SpectrumAnalyzer.PowerMeasure;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import unnamed.PowerSpectrum;

public class SpectrumAnalysis {

	/**
	 * Source of descriptors, time bounds and values for every lookup; main connects it before any
	 * evaluation runs.
	 */
	private ITSProvider provider;
	/**
	 * Directory that per-series report files are written into; when null, file names carry no
	 * directory prefix and so resolve against the working directory.
	 */
	private String outputDir = null;

	public SpectrumAnalysis(IModelRepository modelRepository, ITSProvider tsRepository, String outputDir) {
		this.provider = tsRepository;
		this.outputDir = outputDir;
	}

	/**
	 * Same as the three-argument constructor but leaves outputDir null.
	 */
	public SpectrumAnalysis(IModelRepository modelRepository, ITSProvider tsRepository) {
		this.provider = tsRepository;
		this.outputDir = null;
	}

	/**
	 * Text printed by main when the help flag is given.
	 */
	private final static String USAGE =

	"Usage: java " + SpectrumAnalysis.class.getName() + " -tsclass <java class name>\n"
			+ " \t [ -model <model initializer> ]\n"
			+ "    [ -tsname <name> ]\n"
			+ "    This perform an FFT on the indicated time series and list it's power\n"
			+ "    spectrum.  Use the -mode option, as follows, to control how time\n"
			+ "    series are specified.\n"
			+ "        eval       : uses a portion of the time series to train a\n"
			+ "                     new model and then forecasts values from the\n"
			+ "                     model against the rest of the time series.\n"
			+ "                     See -start and -stop options.  If not specified,\n"
			+ "                     all available data is used.  This mode does NOT\n"
			+ "                     update the model repository.\n"
			+ "        evalall    : evaluate all timeseries found in the ITSProvider.\n"
			+ "                     Be aware that this might require a long time, as there\n"
			+ "                     might be a very large number of timeseries stored therein.\n"
			+ "        evalfile   : evaluate timeseries whose names are retrieved from a file.\n"
			+ "                     The file is specified with the argument -tsnamesfile\n"
			+ "    Time series data is sourced from a time series repository using\n"
			+ "    and implementation of ITSProvider having a zero-args constructor\n"
			+ "    The implementation class must be specified along with the time \n"
			+ "    series name.  The model repository is maintained in PM's \n"
			+ "    relational database (i.e. JDBCModelRepository). If a model does \n"
			+ "    not exist for a time series, one can be initialized at start up.\n"
			+ " Options: \n"
			+ "   -tsclass <java class> - specifies the name of a java class implementing\n"
			+ "      ITSProvider and that will provide the time series data from which\n"
			+ "      the models are to be updated.  Must be specified with this option\n"
			+ "      or with the PM properity tsprovider.class"
			+ ".\n"
			+ "   -tsname <name[,name2...]> specifies the names of the time series\n"
			+ "       in the ITSProvider implementation.\tMust be provided if \n"
			+ "       -mode eval is specified.\n"
			+ "   -tsnamesfile <name> specifies the name of the file from which the\n"
			+ "      names of the timeseries will be retrieved\n"
			+ "   -start <date> - defines the start time from the time series to use\n"
			+ "      when using the 'eval' mode. Date is in the format defined by the\n"
			+ "      DateFormat.getTimeDate() instance, which in the US is \n"
			+ "              <MMM> <D> <YYYY>, HH:MM:SS [AM|PM].  For example,\n"
			+ "              Sep 7, 2009 00:00:01 AM or Oct 12, 2010 01:01:22 PM\n"
			+ "   -stop <date> - defines the end of the time series use for training\n"
			+ "              when in 'eval' mode.\n"
			+ "   -help print this message\n\n" + "\n Examples:\n"
			+ "   ... -tsclass com.ibm.watson.pm.IO.aurora.AuroraTSRepository -model HWSAdditive=7\n"
			+ "      -tsname \"aspect=tos/period=month/periodOrder=last/trafficDirection=received/key=50\"\n"
			+ "      -mode eval -start \"Sep 7, 2009 00:00:01 AM\"\n";

	public static void main(String[] argv) throws PMException, ClassNotFoundException,
			IllegalAccessException, InstantiationException, ParseException {
		// parse the command line
		CommandArgs args = new CommandArgs(argv);

		// Both spellings are checked so that "help" and "-help" each print the usage and exit
		// before any provider is created.
		if (args.getFlag("help") || args.getFlag("-help")) {
			System.out.println(USAGE);
			return;
		}

		String providerClassName = args.getOption("-tsclass");
		String[] tsNames = args.getStringArrayOption("-tsname", ",");
		// optional begin and end dates and times specifying which part of
		// times series to use for evaluation
		Date startDate = args.getDateOption("-start");
		Date stopDate = args.getDateOption("-stop");
		String mode = args.getOption("-mode");
		String nameFileName = args.getOption("-tsnamesfile");

		// where should results be written
		String outputDir = args.getOption("-outdir");
		// Defaults: reports go to the current directory and the mode is eval when not given.
		if (outputDir == null) {
			outputDir = ".";
		}
		if (mode == null) {
			mode = "eval";
		}
		// when evaluating (eval, evalall or a names file), use a memory-based
		// model repository. Otherwise, a JDBC one.
		IModelRepository modelRepository = null;
		// A names file selects the in-memory repository even if the mode string is something other
		// than eval or evalall.
		if (mode.equals("eval") || mode.equals("evalall") || (nameFileName != null)) {
			modelRepository = new MemoryModelRepository();
		} else {
			modelRepository = new JDBCModelRepository();
		}

		// instantiate the appropriate time series provider
		ITSProvider tsRepository = null;
		// The provider class comes from -tsclass first and falls back to the tsprovider.class
		// property; with neither, main stops with a PMException.
		if (providerClassName == null) {
			// see if there is a PM property defined that we should use.
			providerClassName = PMUtilities
					.getPMProperty("tsprovider.class");
			if (providerClassName == null) {
				throw new PMException("-tsclass option must be specified");
			}
		}
		// The provider is built reflectively, so the named class needs an accessible zero-argument
		// constructor or newInstance throws.
		Class providerClass = Class.forName(providerClassName);
		tsRepository = (ITSProvider) providerClass.newInstance();

		// connect is called outside the try, so disconnect in the finally runs only once connect
		// has returned normally, including when an evaluation throws.
		tsRepository.connect();
		try {

		SpectrumAnalysis spectrumAnalysis = new SpectrumAnalysis(modelRepository, tsRepository,
				outputDir);
		// depending on the selected mode, perform the indicated operation
		if (mode.equals("eval")) {
			// eval mode writes all reports for the -tsname list to standard output instead of to
			// files.
			spectrumAnalysis.evaluateSeriesNames(tsNames, startDate, stopDate, System.out);
		} else if (mode.equals("evalall")) {
			// get all ts names in repository
			ITSDescriptor[] descs = spectrumAnalysis.provider.getAllTSDesc();
			// evalall copies the name of each descriptor the provider returns, then writes one
			// file per series.
			tsNames = new String[descs.length];
			for (int i = 0; i < tsNames.length; i++) {
				tsNames[i] = descs[i].getName();
			}
			PMLogger.logger.info("Retrieved " + tsNames.length
					+ " timeseries from the TS repository");
			// A null stream makes evaluateSeriesNames create a file per series.
			spectrumAnalysis.evaluateSeriesNames(tsNames, startDate, stopDate, null);
		} else if (mode.equals("evalfile") && (nameFileName != null)) {
			// evalfile without -tsnamesfile falls through to the unrecognized-mode message.
			spectrumAnalysis.evaluateFile(nameFileName, startDate, stopDate);
		} else {
			System.err.println("Unrecognized mode value.");
		}
		} finally {
			tsRepository.disconnect();
		}
	}

	private void evaluateSeries(String tsName, Date startTime, Date endTime, PrintStream out)
			throws PMException {
		// see if there is any data for the series
		ITSDescriptor tsDesc = provider.getDescriptor(tsName);
		// A missing series is only logged, so a batch run goes on to the next name.
		if (provider.exists(tsDesc) == false) {
			PMLogger.logger.warning("No time series with name " + tsName + " exists in repository");
			return;
		}

		// get the data for the specified time series
		ITimeseries ts = loadTimeseries(tsDesc, startTime, endTime);
		// loadTimeseries returns null after logging when the provider fails, and the series is
		// then skipped.
		if (ts == null)
			return;
		// the spectrum is computed on a regular series; the report uses the original one
		ITimeseries regularTs = ts;
		// The spectrum needs evenly spaced samples, so a series that is not already regular is
		// rebuilt at its average interval; the original series is still passed to the report for
		// its header.
		if (!(ts instanceof IRegularTimeseries)) {
			regularTs = new RegularTimeseries(regularTs, regularTs.getAverageInterval());
		}
		List<SpectrumAnalyzer.PowerMeasure> ps_data = SpectrumAnalyzer.computeSpectrum(regularTs
				.getValues());
		PowerSpectrum ps = new PowerSpectrum((IRegularTimeseries)regularTs,ps_data);
		printReport(tsName, ts, ps, out);
	}

	/**
	 * Writes a commented header (interval, extent in native units and as dates, power statistics),
	 * then one "samplesPerSeason power" line for each measure, in list order.
	 */
	private static void printReport(String tsName, ITimeseries ts, PowerSpectrum ps, PrintStream out) {
		out.println("# Timeseries: " + tsName);
		long tsIntervalValueInTsNativeTimeUnits = ts.getAverageInterval();
		TimeUnits nativeTimeUnits = ts.getTimeUnits();
		DateFormat dateFormatter = DateFormat.getDateTimeInstance();
		// The average interval is reported three ways: in native units, then converted to hours
		// and to days, each held as a long.
		long hoursValue = TimeUnits.convert(tsIntervalValueInTsNativeTimeUnits, nativeTimeUnits,
				TimeUnits.Hours);
		long daysValue = TimeUnits.convert(tsIntervalValueInTsNativeTimeUnits, nativeTimeUnits,
				TimeUnits.Days);
		out.println("# Timeseries_interval = " + tsIntervalValueInTsNativeTimeUnits + " "
				+ nativeTimeUnits + "(" + hoursValue + " " + TimeUnits.Hours + " " + daysValue
				+ " " + TimeUnits.Days + ")");
		out.println("# Time_series_extent(native-units): " + ts.getStartTime() + " to "
				+ ts.getEndTime());
		out.println("# Time_series_extent(date): "
				+ dateFormatter.format(TimeUnits.convert(ts.getStartTime(), nativeTimeUnits))
				+ " to "
				+ dateFormatter.format(TimeUnits.convert(ts.getEndTime(), nativeTimeUnits)));
		// The powers are copied into an array so MathUtil can compute their mean and standard
		// deviation; the stddev/avg ratio follows double arithmetic, so a zero average prints
		// Infinity or NaN.
		double[] data = new double[ps.powerMeasures.size()];
		Iterator<PowerMeasure> it = ps.powerMeasures.iterator();
		int idx = 0;
		while (it.hasNext()) {
			data[idx] = it.next().getPower();
			idx++;
		}
		double avg = MathUtil.average(data);
		double stddev = MathUtil.stddev(data);
		out.println("# Stats: average=" + avg + " stddev=" + stddev + " stddev/avg=" + (stddev/avg));
		for (PowerMeasure pm : ps.powerMeasures) {
			out.println(pm.getSamplesPerSeason() + " " + pm.getPower());
		}
	}
	
	/**
	 * Returns the series limited to the intersection of its available range and the requested
	 * window, or null when the provider fails; it throws only when the resulting window is empty.
	 */
	private ITimeseries loadTimeseries(ITSDescriptor tsDesc, Date startTime, Date endTime)
			throws PMException {
		long earliest, latest;
		TimeUnits native_units;

		// get start and end time of series along with it's native time units
		try {
			// Any provider failure while reading the bounds is logged and turned into a null
			// result rather than thrown.
			earliest = provider.getStartTime(tsDesc);
			latest = provider.getEndTime(tsDesc);
			native_units = provider.getTimeUnits(tsDesc);
		} catch (PMException e) {
			PMLogger.logger.severe("Could not retrieve start/end times for timeseries "
					+ e.getMessage());
			return null;
		}

		// use any specified startTime and endTime if in range
		if (startTime != null) {
			long t = TimeUnits.convert(startTime, native_units);
			if (t < earliest) {
				PMLogger.logger
						.warning("Specified start time is less than available time in time series. Ignoring.");
			} else {
				earliest = t;
			}
		}
		// The stop time is compared with the possibly adjusted earliest, so with earliest at 200 a
		// stop that converts to 150 is ignored and latest stays 500.
		if (endTime != null) {
			long t = TimeUnits.convert(endTime, native_units);
			if (t < earliest) {
				PMLogger.logger
						.warning("Specified stop time is less than available time in time series. Ignoring.");
			} else {
				latest = t;
			}
		}
		// Both equal and reversed bounds are rejected, so the requested window must span at least
		// one time unit.
		if (latest <= earliest) {
			throw new PMException("Time series start time is less than end time");
		}

		// get the data for the specified time series
		try {
			ITimeseries ts = provider.getTSValues(tsDesc, earliest, latest);
			return ts;
		} catch (PMException e) {
			PMLogger.logger.severe("Failed to retrieve time series data for evaluation:"
					+ e.getMessage());
			return null;
		}

	}

	/**
	 * Reads every line of the file as one series name, blank lines included, and evaluates them
	 * all into per-series files.
	 */
	private void evaluateFile(String nameFileName, Date startDate, Date stopDate) throws PMException {
		ArrayList<String> info = new ArrayList<String>();
		try {
			FileReader fr = new FileReader(nameFileName);
			BufferedReader br = new BufferedReader(fr);
			String line = br.readLine();
			while (line != null) {
				info.add(line);
				line = br.readLine();
			}
			br.close();
			fr.close();
		} catch (FileNotFoundException e) {
			// I/O failures are rethrown as PMException carrying the file name, so main sees a
			// single exception type.
			throw new PMException("could not find file with time series names: " + nameFileName);
		} catch (IOException e) {
			throw new PMException("error in reading timeseries names from file: " + nameFileName);
		}
		// An empty file produces only a warning; no series are evaluated.
		if (info.isEmpty() == false) {
			String[] tsNames = new String[info.size()];
			info.toArray(tsNames);
			PMLogger.logger.info("Read " + tsNames.length + " timeseries names from file: "
					+ nameFileName);
			evaluateSeriesNames(tsNames, startDate, stopDate, null);
		} else {
			PMLogger.logger.warning("no time series have been evaluated");
		}
	}

	// the tsName will NOT produce a valid file name since it has a '/' in it and would create a sub directory, so it is replaced with a '-'
	private void evaluateSeriesNames(String[] tsNames, Date startDate, Date stopDate,
			OutputStream out) {
		// sequentially process each time series producing its spectrum report
		// and writing it to the indicated stream or files
		for (int i = 0; i < tsNames.length; i++) {
			// Progress is logged only in file mode, where reports are not echoed to a stream,
			// using the current time for each series.
			DateFormat dateFormat = DateFormat.getDateTimeInstance();
			if (out == null)
				PMLogger.logger.info(dateFormat.format(new Date()) + ": Processing " + (i + 1) + " out of "
						+ tsNames.length + ": TS= " + tsNames[i]);
			// Every '/' in the name is replaced, not just the first, so each level of a
			// hierarchical name stays inside outputDir.
			String safeTSName = tsNames[i].replaceAll("/", "-");
			// For example, "out" and series "a/b" give "out/a-b.txt".
			String fileName = ((outputDir == null) ? "" : outputDir + "/") + safeTSName + ".txt";
			PrintStream forecastsStream = null;
			try {
				// A shared stream is wrapped rather than reopened, and the finally block leaves it
				// open so later series can still write to it.
				if (out != null)
					forecastsStream = new PrintStream(out);
				else
					forecastsStream = new PrintStream(fileName);
				// Evaluation errors and file-creation errors are both logged per series, so one
				// failing name does not stop the loop.
				evaluateSeries(tsNames[i], startDate, stopDate, forecastsStream);
			} catch (PMException e2) {
				PMLogger.logger.warning("Failed to evaluate TS: " + tsNames[i] + " "
						+ e2.getMessage());
			} catch (FileNotFoundException e) {
				PMLogger.logger.warning("Could not create file: " + fileName + " for output");
			} finally {
				// Only the per-series file stream is closed here; a wrapped caller stream is never
				// closed.
				if (out == null && forecastsStream != null)
					forecastsStream.close();
			}
			// A fixed 100 ms pause follows each series, and an interrupt during the pause is
			// ignored, so processing continues.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

}
