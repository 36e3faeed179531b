/*
 * Runs a command-line evaluation of forecasting models against stored time series, writing a text
 * report per series. main parses the options, loads an ITSProvider class by name, connects it, and
 * hands one series, all series, or a file of names to a TSEvaluator instance, disconnecting in a
 * finally block. Each series is fetched for a date window, screened for size and missing data,
 * optionally cleansed, and then evaluated once per model spec and forecast step. The results form
 * a models-by-steps grid of EvaluatorConfig entries, and printReport renders that grid as summary
 * header lines followed by a table of actual and forecast values per timestamp.
 */
package com.ibm.research.time_series.forecasting.tools;

import com.ibm.research.time_series.forecasting.IO.IModelRepository;
import com.ibm.research.time_series.forecasting.IO.ITSProvider;
import com.ibm.research.time_series.forecasting.IO.jdbc.JDBCModelRepository;
import com.ibm.research.time_series.forecasting.IO.memory.MemoryModelRepository;
import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.average.RegularAveraging;
import com.ibm.research.time_series.forecasting.models.ForecastingModel;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.models.eval.IModelEvaluator;
import com.ibm.research.time_series.forecasting.models.eval.ModelEvaluatorFactory;
import com.ibm.research.time_series.forecasting.models.parser.ModelParser;
import com.ibm.research.time_series.forecasting.timeseries.ITSDescriptor;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;
import com.ibm.research.time_series.forecasting.timeseries.TimeseriesUtil;
import com.ibm.research.time_series.forecasting.transformation.CompositeDataTransform;
import com.ibm.research.time_series.forecasting.transformation.IParsableOnlineDataTransform;
import com.ibm.research.time_series.forecasting.transformation.parser.TransformParser;
import com.ibm.research.time_series.forecasting.util.CommandArgs;
import com.ibm.research.time_series.forecasting.util.MathUtil;
import com.ibm.research.time_series.forecasting.util.PMLogger;
import com.ibm.research.time_series.forecasting.util.PMUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import unnamed.EvaluatorConfig;

public class TSEvaluator {
	/**
	 * Source of descriptors and values for every evaluation; main connects it before any evaluate
	 * call and disconnects it afterwards.
	 */
	private ITSProvider provider;
	/**
	 * Standard-deviation cut-off passed to TimeseriesUtil.cleanse; cleansing runs only when this
	 * is above zero or missingValue is not NaN.
	 */
	private double sigmaThreshold = 0.0;
	/**
	 * Value that marks a missing sample; NaN (main's default) means no marker was given, which
	 * also turns off the missing-fraction check.
	 */
	private double missingValue = 0.0;
	/**
	 * Highest allowed fraction of missing samples; hasTooMuchMissing rejects a series only when
	 * the fraction is strictly greater, and any value of 100 or more disables the check.
	 */
	private double missingFraction;
	/**
	 * Series with fewer values than this are skipped; main's default of -1 lets every size
	 * through.
	 */
	private int minSamples;
	/**
	 * Evaluator name such as MASE, given to ModelEvaluatorFactory for each model and echoed in the
	 * report header.
	 */
	private String evaluatorName;
	/**
	 * Directory for per-series report files in the evalall and evalfile modes; main replaces a
	 * missing -outdir with ".".
	 */
	private String outputDir = null;
	/**
	 * Optional transform from -transform; createEvaluation places a clone of it ahead of each
	 * model's own transform.
	 */
	private IParsableOnlineDataTransform transform;

	
	/**
	 * Stores the settings shared by all evaluations; none of the parameters are checked here, so
	 * main must supply validated values.
	 */
	public TSEvaluator(IModelRepository repository, ITSProvider provider, String outputDir,  
			double sigmaThreshold, double missingValue, double missingFraction, int minSamples, final String evaluatorName, IParsableOnlineDataTransform transform) {
		
		this.provider = provider;
		this.outputDir = outputDir;
		this.sigmaThreshold = sigmaThreshold;
		this.missingValue = missingValue;
		this.missingFraction = missingFraction;
		this.minSamples = minSamples;
		this.evaluatorName = evaluatorName;
		this.transform = transform;
	}

	private static void printUsage() {
		System.out.println(USAGE);
	}

	/**
	 * Help text printed for -help, when no -model is given, and when the mode cannot be
	 * dispatched.
	 */
	private static final String USAGE = "Usage: java " + TSEvaluator.class.getName() + " "
			+ "-tsclass <java class name>\n " + "\t [ -model <model initializer> ]\n" +
					"    [ -tsname <name> ]\n" +
					"    This will update and/or create models for a named time series, depending\n" +
					"    on the mode of operation as follows:\n" +
					"    -mode argument as follows:\n" +
					"        eval       : uses a portion of the time series to train a\n" +
					"                     new model and then forecasts values from the\n" +
					"                     model against the rest of the time series.\n" +
					"                     See -start and -stop options.  If not specified,\n" +
					"                     all available data is used.  This mode does NOT\n" +
					"                     update the model repository.\n" +
					"        evalall    : evaluate all timeseries found in the ITSProvider.\n" +
					"                     Be aware that this might require a long time, as there\n" +
					"                     might be a very large number of timeseries stored therein.\n" +
					"        evalfile   : evaluate timeseries whose names are retrieved from a file.\n" +
					"                     The file is specified with the argument -tsnamesfile\n" +
					"    Time series data is sourced from a time series repository using\n" +
					"    and implementation of ITSProvider having a zero-args constructor\n" +
					"    The implementation class must be specified along with the time \n" +
					"    series name.  The model repository is maintained in PM's \n" +
					"    relational database (i.e. JDBCModelRepository). If a model does \n" +
					"    not exist for a time series, one can be initialized at start up.\n" +
					" Options: \n" +
					"   -tsclass <java class> - specifies the name of a java class implementing\n" +
					"      ITSProvider and that will provide the time series data from which\n" +
					"      the models are to be updated.  Must be specified with this option\n" +
					"      or with the PM properity " + "tsprovider.class" + ".\n" +
					"   -model <initializer> - specifies a default model to use for the time\n" +
					"      series if a model does not already exist in the model repository.\n" +
					"      Initializer strings are as follows:\n" +
					"        HWSAdditive(n[,m])- use a Holt-Winters Additive Seasonal model\n" +
					"        with a season of n samples. m is the number of training \n" +
					"        seasons required, with a default of 2.  \n" +
					"   -tsname <name> specifies the name of the time series in the ITSProvider\n" +
					"      implementation.\tMust be provided if -mode eval is specified\n" +
					"   -tsnamesfile <name> specifies the name of the file from which the\n" +
					"      names of the timeseries will be retrieved\n" +
					"   -start <date> - defines the start time from the time series to use\n" +
					"      when using the 'eval' mode. Date is in the format defined by the\n" +
					"      DateFormat.getTimeDate() instance, which in the US is \n" +
					"              <MMM> <D> <YYYY>, HH:MM:SS [AM|PM].  For example,\n" +
					"              Sep 7, 2009 00:00:01 AM or Oct 12, 2010 01:01:22 PM\n" +
					"   -stop <date> - defines the end of the time series use for training\n" +
					"              when in 'eval' mode.\n" +
					"   -percent [0..1] - defines the percentage of the time range used\n" +
					"              to train the model when in 'eval' mode.  The remaining\n" +
					"              portion is used to forecast against.\n" +
					"   -sigma <f> - indicates that the time series values should be cleansed \n" +
					"              by using linear interpolation through values that are either\n" +
					"              defined as missing, are Double.NaN or are beyond the given\n" +
					"              number of standard deviations from the mean.\n" +
					"   -missing <f> - defines the missing value for a time series value.  If\n" +
					"              provided, then all values are converted to Double.NaN.\n" +
					"              Also see -sigma option.\n" +
					"   -mpt <0..1> - define a threshold for missing values.  If the threshold is\n" +
					"              exceeded then the time series is not used for evaluation.\n" +
					"   -minSamples n - defines the minimum size of the time series before it\n" +
					"              is used in the evaluation. Default is -1.\n" +
					"   -evaluator (MASE|MAPE|MAPES|RMSE|MAE) specifies which model evaluator. \n" +
					"             should be used.  Default is MASE" +  
					"\n" +
					"   -transform <spec> a transformation specification per the TransformParser.\n" + 
					"   -help print this message\n\n\n" +
					" Examples:\n" +
					"   ... -tsclass com.ibm.watson.pm.IO.aurora.AuroraTSRepository -model HWSAdditive(7)\n" +
					"      -tsname \"aspect=tos/period=month/periodOrder=last/trafficDirection=received/key=50\"\n" +
				 	"      -mode eval -start \"Sep 7, 2009 00:00:01 AM\"\n" +
					"   ... -evaluator MAPE -transform Flag(0):LinearInterp() \n" +
					"        -model RegularSegmentedAveraging(7)\n";

	/**
	 * Reads the options, validates them, builds the provider and evaluator, and dispatches on
	 * -mode; option defaults are percent 0.75, steps {1}, sigma 0, missing NaN, minSamples -1, mpt
	 * 100 and evaluator MASE.
	 */
	public static void main(String[] argv) throws PMException, ClassNotFoundException, IllegalAccessException, InstantiationException, ParseException {
		CommandArgs args = new CommandArgs(argv);

		if (args.getFlag("help") || args.getFlag("-help")) {
			printUsage();
			return;
		}

		String tsClass = args.getOption("-tsclass");
		// The -model value is split on commas, so each element is a separate model spec evaluated
		// side by side.
		String[] models = args.getStringArrayOption("-model", ",");
		String tsName = args.getOption("-tsname");
		String mode;

		float percent = args.getFloatOption("-percent", 0.75F);
		// Several forecast horizons can be given, for example "-steps 1,7" yields {1, 7}, and each
		// model is evaluated once per entry.
		int[] steps = args.getIntArrayOption("-steps", ",", new int[] { 1 });
		Date start = args.getDateOption("-start");
		Date stop = args.getDateOption("-stop");
		mode = args.getOption("-mode");
		double sigma = args.getDoubleOption("-sigma", 0);
		double missing = args.getDoubleOption("-missing", Double.NaN);
		int minSamples = args.getIntOption("-minSamples", -1);
		double mpt = args.getDoubleOption("-mpt", 100);
		boolean test = args.getFlag("-test");

		String tsNamesFile = args.getOption("-tsnamesfile");
		String outDir = args.getOption("-outdir");
		String evaluator = args.getOption("-evaluator", "MASE");
		String transformSpec = args.getOption("-transform", null);
		
		IParsableOnlineDataTransform transform = null;
		// The transform is parsed once here; createEvaluation clones it for each model rather than
		// handing this object to a model directly.
		if (transformSpec != null) {
			TransformParser parser = new TransformParser();
			transform = parser.parse(transformSpec);
		}

		// Without models there is nothing to evaluate, so usage is shown and the program returns
		// before the provider is loaded or connected.
		if (models == null) {
			PMLogger.logger.severe( "No models specified");
			printUsage();
			return;
		}
	
		// A throwaway evaluator around a RegularAveraging model tests whether the evaluator name
		// is known, so an unknown name stops the run before any data is read and
		// createEvaluation's null check is not hit later.
		if (evaluator != null) {
			IModelEvaluator modelEvaluator = ModelEvaluatorFactory.getModelEvaluator(evaluator, new ForecastingModel(new RegularAveraging(), transform));
			if (modelEvaluator == null) {
				PMLogger.logger.severe( "Unrecognized model evaluator: " + evaluator + ". Exiting.");
				return;
			}
		}

		if (outDir == null) {
			outDir = ".";
		}
		if(mode == null) {
			mode = "eval";
		}
	
		IModelRepository repository;
		// A JDBC repository is chosen only when the mode is neither eval nor evalall and no names
		// file was given; every other case gets an in-memory repository.
		if (! (mode.equals("eval") ||
				mode.equals("evalall") ||
				tsNamesFile != null)) {
			repository = new JDBCModelRepository();
		}else {
			repository = new MemoryModelRepository();
		}

		// The provider class may also come from the tsprovider.class property; an exception is
		// raised only when both are absent and -test is not set.
		if (tsClass == null) {			
			if ((tsClass = PMUtilities.getPMProperty("tsprovider.class")) == null && !test) {
				throw new PMException("-tsclass option must be specified");
			}
		}
		// The class is loaded by name and built with its zero-argument constructor, then cast to
		// ITSProvider; a class that does not implement it fails at the cast.
		Class clazz = Class.forName(tsClass);
		Object instance = clazz.newInstance();
		if (instance == null) {
			PMLogger.logger.severe( "Could not create instanceof " + tsClass + ". Exiting.");
			return;
		}

		ITSProvider provider = (ITSProvider) instance;

		// Connection must happen before evaluation, and the try/finally below ensures disconnect
		// runs even when an evaluation throws.
		provider.connect();			
		try {
		TSEvaluator evaluatorInstance = new TSEvaluator(repository, provider, outDir,  
				sigma, missing, mpt, minSamples, evaluator, transform);

		if (mode.equals("eval")) {
			evaluatorInstance.evaluateSeries(tsName, models, start, stop, 
					percent, steps, System.out);
		} else if (mode.equals("evalall")) {
			evaluatorInstance.evaluateAll(models, start, stop, steps, percent);
		} else if (mode.equals("evalfile") && tsNamesFile != null) {
			evaluatorInstance.evaluateFile(tsNamesFile, models, start, stop, steps, percent
					);
		}else {
			System.err.println("Unrecognized mode value.");
			printUsage();
		}
		} finally {
			provider.disconnect();
		}
	}

	/********************************************************************************************
	 * Method: evaluateSeries
	 * <p>
	 * Description:
	 * Perform an in-place incremental model evaluation for the named time series.
	 * Parameters:
	 * name - the name of the stored time series to use as input for the model
	 * modelSpecs - the model initializers
	 * start - the earlier date of the time series to use
	 * stop - the end date of the time series to use
	 * updatePercentage - the percentage of the time series to use for training (0-1)
	 * steps - the numbers of steps ahead to forecast
	 * stream - the stream to which reports will be output
	 *******************************************************************************************/
	private boolean evaluateSeries(String name, String[] modelSpecs, 
			Date start, Date stop, float updatePercentage, 
			int[] steps,
			PrintStream stream) throws PMException {

		// Drives one series through fetch, screening, optional cleansing, evaluation and report,
		// returning true only when a report was written; evaluateNames relies on that result to
		// decide whether to keep the output file.
		ITSDescriptor descriptor = provider.getDescriptor(name);
		if(!provider.exists(descriptor)){
			PMLogger.logger.warning("No time series with name " + name + " exists in repository");
			return false;
		}
		
		ITimeseries timeseries;
		// Returns null when the provider cannot give times or data, or when -start/-stop fall
		// outside the series, and the series is then skipped.
		timeseries = getTimeseries(descriptor, start, stop);

		if (timeseries == null) {
			return false;
		}

		// Compared against the raw count before cleansing, so samples that cleansing would fill in
		// still count toward the minimum.
		if (timeseries.getValueCount() < minSamples ) {
			PMLogger.logger.info(timeseries.getValueCount() + " samples in " + name + " does not meet minimum required. Skipping.");
			return false;
		}

		if (hasTooMuchMissing(timeseries)) {
			PMLogger.logger.info("Too much missing data in  " + name + ". Skipping.");
			return false;
		}
		
		// Cleansing works on the fetched series in place, so every model and step below sees the
		// same cleansed values, and the report prints those cleansed values as the actual column.
		if (sigmaThreshold > 0 || !Double.isNaN(missingValue)) {
			TimeseriesUtil.cleanse(timeseries, missingValue, sigmaThreshold);
		}
		

		// Rows follow modelSpecs and columns follow steps; for two models and steps {1, 7} this is
		// a 2x2 grid, and a cell stays null when its model could not be built or evaluated.
		EvaluatorConfig[][] configs = new EvaluatorConfig[modelSpecs.length][];
		for(int i = 0; i < modelSpecs.length; i++) {
			configs[i] = new EvaluatorConfig[steps.length];
			for(int s = 0; s < steps.length; s++) {
				configs[i][s] = createEvaluation(descriptor, timeseries, modelSpecs[i], updatePercentage, 
						steps[s]);
			}
		}
		
		printReport(name, timeseries, updatePercentage, configs, stream);
		return true;
	}

	/**
	 * Counts values that are NaN or equal to missingValue and compares their share with
	 * missingFraction; for example 30 missing of 100 with a threshold of 0.2 gives 0.3 > 0.2, so
	 * the series is rejected.
	 */
	private boolean hasTooMuchMissing(ITimeseries timeseries) {
		if (Double.isNaN(missingValue)) {
			return false;
		}

		if (missingFraction >= 100) {
			return false;
		}

		double[] values = timeseries.getValues();
		double count = 0;
		for(int i = 0; i < values.length; i++) {
			if (Double.isNaN(values[i]) || values[i] == missingValue) {
				count++;
			}
		}
		if (count/((double)values.length) > missingFraction) {
			return true;
		}
		return false;
	}

	/**
	 * Writes the report in a fixed order: header lines, per-model errors and averages, residual
	 * statistics, then one line per timestamp with the actual value and every forecast column in
	 * grid order.
	 */
	private void printReport(String name, ITimeseries timeseries, float updatePercentage,
			EvaluatorConfig[][] configs, PrintStream stream) {
		long start = timeseries.getStartTime();
		long end = timeseries.getEndTime();
		// The end of the training span, derived from the duration; for example a start of 1000, a
		// duration of 400 and 0.75 give 1000 + 300 = 1300 in the series' native units.
		long updateEnd = (long) (start + timeseries.getDuration() * updatePercentage);

		stream.println("# Evaluator: " + evaluatorName);
		stream.println("# Timeseries: " + name);
		long tsSampleInterval = timeseries.getAverageInterval();
		TimeUnits tsSampleUnits = timeseries.getTimeUnits();
		DateFormat df = DateFormat.getDateTimeInstance();
		// The average sample interval is also shown converted to hours and days to make the native
		// units easier to read.
		long tsSampleIntervalHrs = TimeUnits.convert(tsSampleInterval, tsSampleUnits, TimeUnits.Hours);
		long tsSampleIntervalDays = TimeUnits.convert(tsSampleInterval, tsSampleUnits, TimeUnits.Days);
		stream.println("# Timeseries_interval = " +
				tsSampleInterval + " "  +
				tsSampleUnits + "(" +
				tsSampleIntervalHrs + " " +
				TimeUnits.Hours + " " +
				tsSampleIntervalDays + " " +
				TimeUnits.Days + ")"
				);

		stream.println("# Time_series_extent(native-units): " + start + " to " + end);
		stream.println("# Time_series_extent(date): " 
				+ (df.format(TimeUnits.convert(start, tsSampleUnits))) + " to "
				+ (df.format(TimeUnits.convert(end, tsSampleUnits))));
		stream.println("# UpdatePercentage= " + updatePercentage);
		stream.println("# Update_model_using_data_from(native-units): " + start + " to " + updateEnd);
		stream.println("# Update_model_using_data_from(date): " 
				+ (df.format(TimeUnits.convert(start, tsSampleUnits))) + " to "
				+ (df.format(TimeUnits.convert(updateEnd, tsSampleUnits))));
		double stddev = MathUtil.stddev(timeseries.getValues());
		double avg = MathUtil.average(timeseries.getValues());
		// Coefficient of variation in percent; an average of zero makes this term infinite or NaN.
		stream.println("# avg= " + avg + " stddev= " + stddev + " stddev/average*100= " + (100.0*stddev) / avg);

		stream.println("# Model: " + modelNames(configs));
		stream.println("# Forecasting-ahead: " + horizons(configs));
		for(int c = 0; c < configs.length; c++) {
			// Model details come from the first step's entry, because every step of a row uses the
			// same model spec.
			EvaluatorConfig ec = configs[c][0];
			stream.println("# Model_details: " + (ec == null ? "Errors computing model errors" : ec.evaluator.getModel().toString()));
		}
		//print out error
		StringBuilder errorSummary = new StringBuilder();
		for(int c = 0; c < configs.length; c++) {			
			String modelName = configs[c][0] == null ?"unknown-model-(trouble-creating-perhaps)" : configs[c][0].name;
			
			stream.print("# Error " + modelName + " ");			
			double sum = 0;		
			int actualStepCount = 0;
			// Prints one error per step, with NaN for failed cells, and averages only the cells
			// with a real weight; weights 0.5, NaN and 0.7 give a sum of 1.2 over 2 cells, an
			// average of 0.6.
			for(int s = 0; s < configs[c].length; s++) {
				if (s!=0) {
					stream.print(" ");
				}
				double weight = Double.NaN;
 				EvaluatorConfig config;
				if (((config = configs[c][s]) != null) && !Double.isNaN(config.weight)) {
					weight = config.weight;
					sum += weight;
					actualStepCount++;
				}
				stream.print(weight);
			}

			stream.println("");
			// When every step failed, the average is NaN instead of a division by zero.
			double avgError = actualStepCount == 0 ? Double.NaN : sum/(double)actualStepCount;
			errorSummary.append("# Average-Error: " + modelName + " " + avgError + "\n");
		}
		// Averages are gathered in a buffer during the loop and written as a block after all
		// per-step error lines.
		stream.print(errorSummary.toString());

		for(int c = 0; c < configs.length; c++) {			
			String modelName = configs[c][0] == null ? "unknown-model-(trouble-creating-perhaps)" : configs[c][0].name;
			for(int s = 0; s < configs[c].length; s++) {
				EvaluatorConfig config = configs[c][s];
				// Failed cells have no evaluator to ask, so residual lines are printed only for
				// built entries.
				if (config == null) {
					continue;
				}
				stream.print("# Residual Stats/Model " + modelName + " steps=" + config.priority);
				stream.print(" Stats: " + config.evaluator.getResidualStats());
				stream.println(" Model: " + config.evaluator.getLinearResidualModel());
			}
		}

		// Column headers use the same model-then-step order as forecastValuesAt, and a null cell
		// still gets a header, so the columns stay aligned with the data rows.
		stream.print("# Time Actual-values");
		for(int c = 0; c < configs.length; c++) {
			for(int s = 0; s < configs[c].length; s++) {
				EvaluatorConfig config;
				if ((config = configs[c][s]) != null) {
					stream.print (" " +	config.name + "(s=" + config.priority + ")");
				}else {
					stream.print("  missing model");
				}
			}
		}

		stream.println("");
		long[] times = timeseries.getTimeline().getTimeValues();
		double[] values = timeseries.getValues();
		// Times and values are read by the same index, which assumes the timeline and value arrays
		// have equal length.
		for(int i = 0; i < times.length; i++) {
			long time = times[i];
			stream.print(new StringBuilder().append(time).append(" ").append(values[i]).append(" ")
					.toString());
			stream.println(forecastValuesAt(configs, time));
		}
	}

	/**
	 * Builds one row's forecast columns for a timestamp, visiting cells in model-then-step order;
	 * a cell gives NaN when it is null, when its weight is NaN, or when the timestamp is before
	 * the forecast series begins, which covers the training span.
	 */
	private static String forecastValuesAt(EvaluatorConfig[][] configs, long time) {
		StringBuilder text = new StringBuilder(128);
	
		for(int c = 0; c < configs.length; c++) {
			for(int s = 0; s < configs[c].length; s++) {
				EvaluatorConfig config = configs[c][s];
				double predicted = Double.NaN;
				ITimeseries forecast;				
				if ((config != null) && !Double.isNaN(config.weight) &&
						time >= (forecast = config.evaluator.getForecastedTimeseries()).getStartTime()) {
					predicted = forecast.valueAt(time);
				}
				text.append(" ");
				text.append(predicted);
			}
		}
		return text.toString();
	}

	/**
	 * Horizons are taken from the first model's row only, since every row uses the same steps
	 * array; a null cell there is shown as 0.
	 */
	private static String horizons(	EvaluatorConfig[][] configs) {
		StringBuilder text = new StringBuilder(30);
		for(int s = 0; s < configs[0].length; s++) {
			if (s!=0) {
				text.append(" ");
			}
			EvaluatorConfig config = configs[0][s];
			text.append(config == null ? 0 : config.priority);
		}
		return text.toString();
	}

	/**
	 * Names come from each row's first cell, and a failed first cell prints "missing model" even
	 * if later steps of that row succeeded.
	 */
	private static String modelNames(	EvaluatorConfig[][] configs) {
		StringBuilder text = new StringBuilder(30);
		for(int c = 0; c < configs.length; c++) {
			if (c!=0) {
				text.append(" ");
			}
			EvaluatorConfig config = configs[c][0];
			text.append(config == null ? "missing model" : config.name);
		}
		return text.toString();
	}

	
	/**
	 * Resolves the window to fetch in the provider's own units: by default the series' full
	 * extent, narrowed by -start and -stop, which must lie inside that extent or the series is
	 * skipped with null.
	 */
	private ITimeseries getTimeseries(ITSDescriptor descriptor, Date start, Date stop) throws PMException {
		long startTime, stopTime;
		TimeUnits timeUnits;
		try {
			startTime = provider.getStartTime(descriptor);
			stopTime = provider.getEndTime(descriptor);
			timeUnits = provider.getTimeUnits(descriptor);
		} catch (PMException e) {
			PMLogger.logger.severe( "Could not retrieve start/end times for timeseries " + e.getMessage());
			return null;
		}
		
		if (start != null) {
			// Dates are converted into the series' time units before comparison, because the
			// provider's start and end times are in those units.
			long s = TimeUnits.convert(start, timeUnits);
			if (s < startTime) {
				PMLogger.logger.warning("Specified start time is less than available time in time series. Skipping.");
				return null;
			}
			startTime = s;
		}

		if (stop != null) {
			long s = TimeUnits.convert(stop, timeUnits);
			if (s > stopTime) {
				PMLogger.logger.warning("Specified stop time is larger than available time in time series. Skipping.");
				return null;
			}
			stopTime = s;
		}

		// Reached only when the window is inverted, such as a -stop before -start; this throws
		// rather than returning null, so the caller's PMException handling applies.
		if (stopTime < startTime) {
			throw new PMException("Time series start time is less than end time");
		}
		try {
			return provider.getTSValues(descriptor, startTime, stopTime);
		} catch (PMException e) {
			PMLogger.logger.severe( "Failed to retrieve time series data for evaluation:" + e.getMessage());
		}

		return null;
	}

	/**
	 * Builds a fresh model from the spec, wraps it in an evaluator, and trains and tests it on the
	 * series; the returned config stores the spec as its name, the step count as its priority and
	 * the evaluator's result as its weight.
	 */
	private EvaluatorConfig createEvaluation(ITSDescriptor ts, 
											ITimeseries timeseries, 
											String modelInitializer, 
											double updatePercentage, 
											int priority) throws PMException {
		
		ITSProvider provider = this.provider;
		ITSDescriptor tsd = ts;
		// The spec is parsed against the series' time units, so period-based specs are read in the
		// same units as the data.
		IForecastingModel model = ModelParser.INSTANCE.parse(modelInitializer, provider.getTimeUnits(tsd));
		
		if(model == null){
			PMLogger.logger.severe( "could not create initial model for the timeseries");
			return null;
		}
		if (transform != null) {
			// A copy of the -transform goes ahead of any transform the model spec gives.
			IParsableOnlineDataTransform own = (IParsableOnlineDataTransform) ((ForecastingModel) model).getDataTransformer();
			// The model's algorithm is rewrapped in a new ForecastingModel, which requires the
			// parsed model to be a ForecastingModel; with a spec transform T, the result applies
			// the -transform clone first and then T.
			model = new ForecastingModel(model.getAlgorithm(), own == null ? transform.clone() : new CompositeDataTransform(transform.clone(), own));
		}
		IModelEvaluator evaluator = ModelEvaluatorFactory.getModelEvaluator(evaluatorName, model);
		if (evaluator == null) {
			// main has already checked the evaluator name, so this is reached only when the
			// factory rejects a name here that it accepted there.
			throw new RuntimeException("Unexpected null evaluator for eval spec:" + evaluatorName);
			
		}

		double proportion;
		try {
			// The result becomes the config's weight, which the report prints as the error and
			// averages across steps; a failure here yields a null cell, not an abort.
			proportion = evaluator.evaluateModel(timeseries, updatePercentage, priority);
			
		} catch (PMException e) {
			PMLogger.logger.severe( "Failed to perform incremental test and evaluate of model:" + e.getMessage());
			return null;
		}
		return new EvaluatorConfig(modelInitializer, priority, evaluator, proportion);
	}
	
	
	/**
	 * Collects every series name the provider knows about and evaluates them in the same way as a
	 * names file.
	 */
	private void evaluateAll(String[] modelSpecs, Date start, Date stop, 
			int[] steps, float updatePercentage) {
		ITSDescriptor[] allNames = provider.getAllTSDesc();
		
		String[] strings = new String[allNames.length];
		for(int i = 0; i < strings.length; i++){
			strings[i] = allNames[i].getName();
		}
		
		PMLogger.logger.info( "Retrieved " + strings.length + " timeseries from the TS repository");
		evaluateNames(strings, modelSpecs, start, stop, steps, updatePercentage);
	}
	
	/**
	 * Reads the names file one line per series name, so blank lines also become names; a missing
	 * or unreadable file is reported as PMException, and an empty file only logs a warning.
	 */
	private void evaluateFile(String fileName, String[] modelSpecs, 
			Date start, Date stop, 
			int[] steps, float updatePercentage)
	throws PMException {

		ArrayList<String> lines = new ArrayList<String>();
		try {
			FileReader fileReader = new FileReader(fileName);
			BufferedReader in = new BufferedReader(fileReader);
			String line = in.readLine();
			while(line != null){
				lines.add(line);
				line = in.readLine();
			}
			// Closing the BufferedReader closes the FileReader beneath it; the second close
			// follows that.
			in.close();
			fileReader.close();
		} catch (FileNotFoundException e) {
			throw new PMException("could not find file with time series names: " + fileName);
		} catch (IOException e) {
			throw new PMException("error in reading timeseries names from file: " + fileName);
		}
		if(!lines.isEmpty()){
			String[] strings = new String[lines.size()];
			lines.toArray(strings);
			PMLogger.logger.info( "Read " + strings.length + " timeseries names from file: " + fileName);
			evaluateNames(strings, modelSpecs, start, stop, steps, updatePercentage);
		}
		else{
			PMLogger.logger.warning("no time series have been evaluated");
		}	
	}

	/**
	 * Evaluates each name into its own report file, with progress written to stderr; a failure on
	 * one series is logged and the loop moves on to the next.
	 */
	private void evaluateNames(String[] names, String[] modelSpecs, 
			Date start, Date stop, 
			int[] steps, float updatePercentage){			
		for(int i=0; i < names.length; i++){
			DateFormat df = DateFormat.getDateTimeInstance();
			System.err.println(df.format(new Date()) + ": Processing " + (i+1) + " out of " + names.length + ": TS= " + names[i]);
			// Slashes are replaced so a hierarchical name becomes one file name, for example
			// "a/b/c" becomes "a-b-c.txt" in the output directory.
			String baseName = names[i].replaceAll("/", "-");
			// With a null outputDir the name starts with "/", placing the file at the filesystem
			// root; main always sets a directory.
			String resultsFileName = (outputDir == null ? "" : outputDir) + "/" + baseName + ".txt";
			PrintStream out = null;
			boolean ok = false;
			try {
				
				// Opening the stream creates the file, so a report file exists even when the
				// series is later skipped; the finally block removes it in that case.
				out = new PrintStream(resultsFileName);
				ok = evaluateSeries(names[i], modelSpecs, start, stop,
						updatePercentage, steps, out); 
			} catch (PMException e) {
				PMLogger.logger.warning("Failed to evaluate TS: " + names[i] + " " + e.getMessage());
			}
			catch (FileNotFoundException e) {
				PMLogger.logger.warning("Could not create file: " + resultsFileName + " for output");
			}finally {
				if (out != null) {
					out.close();
				}
				// Only keep the results file when the evaluation succeeded
				if (!ok) {
					File file = new File(resultsFileName);
					// Runs after close so the file is no longer held open; a skipped series, a
					// PMException, or an unchecked exception leaving evaluateSeries all remove the
					// partial file.
					file.delete();
				}
			}
		}
	}
	


}
