/*
 * Keeps forecasting models in a model repository trained from a time series provider, either once,
 * in a polling loop, or in an evaluation run that trains on the early part of a time range and
 * prints forecasts against the rest. main reads the options and picks an in-memory or JDBC model
 * repository. It obtains the provider by class name or builds generated test series, and registers
 * models parsed from -model when the repository holds none for the series. It then builds a
 * Modeler whose updateModels either reads each model through a SynchronizedModelRepository or
 * retrains it over a range via createModel. main and updateModels connect the provider and
 * repository around each use and disconnect them in finally blocks.
 */
package com.ibm.research.time_series.forecasting.tools;

import com.ibm.research.time_series.forecasting.IO.IModelRepository;
import com.ibm.research.time_series.forecasting.IO.IRepositoryEntryID;
import com.ibm.research.time_series.forecasting.IO.ITSProvider;
import com.ibm.research.time_series.forecasting.IO.SynchronizedModelRepository;
import com.ibm.research.time_series.forecasting.IO.jdbc.JDBCModelRepository;
import com.ibm.research.time_series.forecasting.IO.memory.ITSRepository;
import com.ibm.research.time_series.forecasting.IO.memory.MemoryModelRepository;
import com.ibm.research.time_series.forecasting.IO.memory.MemoryTSRepository;
import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.HW.HWSAdditive;
import com.ibm.research.time_series.forecasting.models.ForecastingModel;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.models.parser.ModelParser;
import com.ibm.research.time_series.forecasting.timeseries.ITSDescriptor;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;
import com.ibm.research.time_series.forecasting.timeseries.RegularTimeline;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;
import com.ibm.research.time_series.forecasting.util.AdditiveSeasonalSignalGenerator;
import com.ibm.research.time_series.forecasting.util.CommandArgs;
import com.ibm.research.time_series.forecasting.util.ISignalGenerator;
import com.ibm.research.time_series.forecasting.util.PMLogger;
import com.ibm.research.time_series.forecasting.util.PMUtilities;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 	This will update models in a model repository given a time series provider.
 * 	It can run periodically reading the time series data to re-train the models.
 * 	It optionally takes a list of or one model initializer string and associates the models with the time series.
 *
 */
public class Modeler implements Runnable {

	private IModelRepository repository;
	private ITSProvider provider;
	/**
	 * Cleared at the start of run() and set by stop() or when an update throws; the loop checks it
	 * once per poll.
	 */
	private boolean stopped;
	/**
	 * Sleep between polls in run(); main passes sec*1000 for continuous mode and -1 where run() is
	 * not used.
	 */
	private int pollIntervalMillis;
	/**
	 * Series whose repository entries are read or retrained by updateModels and whose values
	 * printForecasts compares against.
	 */
	private ITSDescriptor timeSeriesDescriptor = null;
	/**
	 * Printed by main for help or -help; it documents the modes, options and date format read in
	 * main.
	 */
	private final static String USAGE_TEXT = "Usage: java " + Modeler.class.getName() + " -tsname <name> \n\t [-tsclass <java class name>  ] [ -sec <number> ] \n " +
		"\t [ -model <model initializer> ]\n" +
		"    This will update and/or create models for a named time series.  \n" +
		"    It can operate in a number of different modes defined by the \n" +
		"    -mode argument as follows:\n" +
		"        once       : reads the latest data from the time series and\n" +
		"                     trains it into any referencing models and \n" +
		"                     updates the model repository. This is the default.\n" +
		"        continuous : runs continuously, polling for new time series\n" +
		"                     data.  Equivalent to running with in 'once'\n" +
		"                     mode multiple times. The -sec argument defines\n" +
		"                     the polling interval.\n" +
		"        eval       : uses a portion of the time series to train a\n" +
		"                     new model and then forecasts values from the\n" +
		"                     model against the rest of the time series.\n" +
		"                     See -start and -stop options.  If not specified,\n" +
		"                     all available data is used.  This mode does NOT\n" +
		"                     update the model repository.\n" +
		"    Time series data is sourced from a time series repository using\n" +
		"    and implementation of ITSProvider having a zero-args constructor\n" +
		"    The implementation class must be specified along with the time \n" +
		"    series name.  The model repository is maintained in PM's \n" +
		"    relational database (i.e. JDBCModelRepository). If a model does \n" +
		"    not exist for a time series, one can be initialized at start up.\n" +
		" Options: \n" +
		"   -tsname <name> specifies the name of the time series in the ITSProvider\n" +
		"      implementation.\tMust be provided.\n" +
		"   -tsclass <java class> - specifies the name of a java class implementing\n" +
		"      ITSProvider and that will provide the time series data from which\n" +
		"      the models are to be updated.  Must be specified with this option\n" +
		"      or with the PM properity tsprovider.class" + ".\n" +
		"   -model <initializer> - specifies a default model to use for the time\n" +
		"      series if a model does not already exist in the model repository.\n" +
		"      Initializer strings are as follows:\n" +
		"        HWSAdditive(n[,m])- use a Holt-Winters Additive Seasonal model\n" +
		"        with a season of n samples. m is the number of training \n" +
		"        seasons required, with a default of 2.  \n" +
		"        See ModelParser for details of model specification formats.\n" +
		"   -sec <N> - defines the polling interval in seconds when in 'continuous'\n" +
		"      mode. Defaults 60.\n" +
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
		"   -help print this message\n\n\n" +
		" Examples:\n" +
		"   ... -tsclass com.ibm.watson.io.AuroraTSRepository -tsname net/foo \n";

	/**
	 * Initialize the model updator.
	 * @param repository model repository to maintain models associated with time series
	 * @param provider TSProvider time series provider gets time series from given id
	 * @param timeSeriesDescriptor Descriptor of time series to be updated.
	 * @param pollIntervalMillis number of milliseconds between polling.
	 */
	public Modeler(IModelRepository repository,ITSProvider provider, ITSDescriptor timeSeriesDescriptor, int pollIntervalMillis) {
		this.provider = provider;
		this.timeSeriesDescriptor = timeSeriesDescriptor;
		this.repository = repository;
		this.pollIntervalMillis = pollIntervalMillis;
	}

	/**
	 * runs till stop() called, updating the model(s) registered for the time series over and over
	 * on the specified time series.
	 */
	@Override
	public void run() {
		// Reset here so a Modeler that was stopped can be run again.
		this.stopped = false;
		try{
			while( this.stopped == false ) {
				// Passing 0,0 selects the synchronized read path in updateModels rather than
				// retraining over a range.
				updateModels(0,0);
				try {
					// An interrupt only cuts the sleep short; the loop keeps going until the
					// stopped flag is set.
					Thread.sleep(this.pollIntervalMillis);
				} catch(InterruptedException e) {
					// ignore
				}
			}			
		} catch(PMException e) {
			// Any PMException from an update ends polling and leaves the Modeler marked stopped.
			this.stopped = true;
			e.printStackTrace();
		}
	}

	/**
	 * Returns one model per repository entry for the descriptor, in the order the repository gives
	 * them, or null when getModels returns null; the repository is disconnected on every exit.
	 */
	private List<IForecastingModel> updateModels(long startTime, long endTime) throws PMException {
		// without a training range the models are read through a SynchronizedModelRepository,
		// otherwise they are trained over the given range
		boolean update = !(startTime >= 0 && endTime > 0);
		IModelRepository synchRepository = null;
		try {
			System.out.println("Updating time series: " + this.timeSeriesDescriptor);
			// The synchronized wrapper pairs the repository with the provider; the training path
			// uses the plain repository because createModel reads the values itself.
			if( update ) synchRepository = new SynchronizedModelRepository(this.repository,this.provider);
			else synchRepository = this.repository;
			synchRepository.connect();
			IRepositoryEntryID[] ids = synchRepository.getModels(this.timeSeriesDescriptor);
			// Only a null array takes this branch; an empty array yields an empty list.
			if(ids == null) {
				PMLogger.logger.severe("No models in repository for time series" + this.timeSeriesDescriptor);
				return null;
			}
			List<IForecastingModel> models = new ArrayList<IForecastingModel>(ids.length);
			DateFormat dateFormat = DateFormat.getDateTimeInstance();
			for(int index = 0; index < ids.length; index++) {
				IRepositoryEntryID id = ids[index];
				IForecastingModel model = null;
				if( update ) {
					model =  synchRepository.getModel(id);
					// The printed date is the model's last update time converted from the model's
					// own time units.
					System.out.println("Updated model: " + model.toString() + ", through "  + dateFormat.format(TimeUnits.convert(model.getLastTimeUpdated(), model.getTimeUnits())));
				} else {
					// createModel takes end before start, so the arguments appear in that swapped
					// order here as well.
					model = Modeler.createModel(this.provider, this.timeSeriesDescriptor, endTime, startTime, id, synchRepository);
				}
				models.add(model);
			}
			return models;
		} finally {
			// Runs even when an update throws, so the connection opened above is always released.
			if( synchRepository != null ) synchRepository.disconnect();
			System.out.flush();
		}
	}

	/**
	 * Stop creating and updating models.
	 */
	public void stop() {
		// Takes effect only once the current update and sleep finish, since run() checks the flag
		// between polls.
		this.stopped = true;
	}

	/**
	 * Usage: {time series manager options} -tsname <name> [-tsclass <java class name> ] [ -sec <number> ] [ -model <model initializer> ]
	 * @param args arguments: {time series manager options} -tsname <name> [-tsclass <java class name> ] [ -sec <seconds> | -eval ] [ -model <model initializer> ]
	 * @throws PMException trouble finding provider, reading models or creating models
	 * @throws ClassNotFoundException could not find the specified provider class
	 * @throws IllegalAccessException provider constructor could not be accessed
	 * @throws InstantiationException problem instantiating provider
	 * @throws ParseException option parsing problems
	 */
	@SuppressWarnings("unchecked") // for tsprovider instantiation by name
	public static void main(String[] args) throws PMException, ClassNotFoundException, IllegalAccessException, InstantiationException, ParseException {
		CommandArgs commandArgs = new CommandArgs(args);
		// Both the bare and the dashed spelling of help print the usage and exit.
		if (commandArgs.getFlag("help") || commandArgs.getFlag("-help")){
			System.out.println(USAGE_TEXT);
			return;
		}
		String tsclass = commandArgs.getOption("-tsclass");
		String tsname = commandArgs.getOption("-tsname");
		// Polling defaults to 60 seconds and the eval training share to 0.75 of the range.
		int sec = commandArgs.getIntOption("-sec", 60);
		float percentage = commandArgs.getFloatOption("-percent",.75f);
		boolean test = commandArgs.getFlag("-test");
		// With -test the property is not read here, so the generated test data below is used
		// unless -tsclass is given.
		if (tsclass == null && !test) tsclass = PMUtilities.getPMProperty("tsprovider.class");
		Date start = commandArgs.getDateOption("-start");
		Date stop = commandArgs.getDateOption("-stop");
		String mode = commandArgs.getOption("-mode");
		if (mode == null){
			mode = "once";
		}
		// eval keeps models in memory, so an evaluation never writes to the JDBC repository.
		IModelRepository modelRepository = mode.equals("eval") ? new MemoryModelRepository() : new JDBCModelRepository();
		ITSProvider tsprovider = null;

		// Without -tsclass or the tsprovider.class property, -test must be present; the
		// data then comes from the generated in-memory series below.
		if (tsclass == null) {
			String tsClass;
			// Throws when neither -tsclass, the tsprovider.class property, nor -test supplies a
			// data source.
			if( (tsClass = PMUtilities.getPMProperty("tsprovider.class")) == null && !test) {
				throw new PMException("-tsclass option must be specified");
			}
			MemoryTSRepository memoryTSRepository = new MemoryTSRepository("model synch");
			tsprovider = memoryTSRepository;
			ITSRepository tsRepository = memoryTSRepository;
			IModelRepository repository = modelRepository;
			// The model repository is connected and cleared so only the generated series' models
			// remain for the lookup below.
			modelRepository.connect();
			modelRepository.clear();
			RegularTimeline timeline =	new RegularTimeline(TimeUnits.Minutes,
					0,100,1);
			// Runs for amp 1.0 and 2.0, giving two series named "HWSAdditive amp=1.0" and
			// "HWSAdditive amp=2.0", each stored with its own HWSAdditive model; -tsname has to
			// name one of them.
			for(double amp = 1.0; amp < 3.0; amp += 1.0) {
				ISignalGenerator signal = new AdditiveSeasonalSignalGenerator(0,0,10,0,amp, 0);
				repository.putModel(tsRepository.put("HWSAdditive amp=" + amp, signal.generateTimeseries(timeline)),
						new ForecastingModel(new HWSAdditive(false,10,2)));
			}

		} else {
			// no test data and class specifed
			Class<ITSProvider> tsProviderClass = (Class<ITSProvider>) Class.forName(tsclass);
			tsprovider = (ITSProvider) tsProviderClass.newInstance();
		}

		tsprovider.connect();
		ITSDescriptor tsDescriptor;
		try {
			// A name the provider does not know stops the run with a PMException before any model
			// work.
			tsDescriptor = tsprovider.getDescriptor(tsname);
			if(tsprovider.exists(tsDescriptor) == false) {
				throw new PMException("No time series with name " + tsname + " exists in repository");
			}
			modelRepository.connect();
			try {
				// Models are created from -model only when the repository has none for the series;
				// existing models are left as they are.
				IRepositoryEntryID[] models = modelRepository.getModels(tsDescriptor);
				if(models == null) {
					// The -model value is split on commas, and each piece becomes one model parsed
					// with the series' time units.
					String[] modelsOption = commandArgs.getStringArrayOption("-model",",");
					if ( modelsOption == null){
						PMLogger.logger.warning("-model argument required to create first model for time series " + tsDescriptor + ". Exiting.");
						// Without an initializer and without stored models there is nothing to
						// update, so main ends here.
						return;
					}
					IForecastingModel[] msModels = parseModels(tsprovider, tsDescriptor, modelsOption);
					for(int index= 0; index < msModels.length; index++) {
						modelRepository.putModel(tsDescriptor, msModels[index]);
					}
				}
			} finally {
				modelRepository.disconnect();
			}
		} finally {
			tsprovider.disconnect();
		}

		if (mode.equals("continuous")) {
			Modeler modelManager = new Modeler(modelRepository,tsprovider,tsDescriptor, sec*1000);
			Thread thread = new Thread(modelManager); 
			// run() executes the polling loop on the current thread, so main continues only after
			// the loop has ended.
			thread.run();
			Thread.yield();

		}else if (mode.equals("eval")) {
			Modeler modelManager = new Modeler(modelRepository,tsprovider,tsDescriptor, -1); // no polling
			// The provider was disconnected in the finally block above, so it is reconnected to
			// read the series extent and units.
			tsprovider.connect();
			long assetStart = tsprovider.getStartTime(tsDescriptor);
			long assetEnd = tsprovider.getEndTime(tsDescriptor);
			TimeUnits tsUnits = tsprovider.getTimeUnits(tsDescriptor);
			tsprovider.disconnect();
			long evalStart = assetStart;
			long evalEnd = assetEnd;
			// A start before the first available time is ignored, and a stop before the chosen
			// start is ignored, leaving the series bounds in place.
			if (start != null){
				long startPoint = TimeUnits.convert(start, tsUnits);
				if (startPoint < assetStart){
					System.err.println("Specified start time is less than available time in time series. Ignoring.");
				} else {
					evalStart = startPoint;
				}
			}
			if (stop != null){
				long stopPoint = TimeUnits.convert(stop, tsUnits);
				if (stopPoint < evalStart){
					System.err.println("Specified stop time is less than available time in time series. Ignoring.");
				} else {
					evalEnd = stopPoint;
				}
			}
			// An empty or inverted range cannot be split into training and forecast parts.
			if (evalEnd <= evalStart){
				throw new PMException("Time series start time is less than end time");
			}
			// Example: evalStart 1000, evalEnd 2000 and percentage 0.75 give 1000 + 1000 * 0.75 =
			// 1750 as the end of training.
			long percentPoint = (long) (evalStart + (evalEnd - evalStart) * percentage);

			DateFormat dateFormat = DateFormat.getDateTimeInstance();
			System.out.println("Creating model using time series from " + dateFormat.format(TimeUnits.convert(evalStart, tsUnits)) + " to " + dateFormat.format(TimeUnits.convert(percentPoint,tsUnits)));
			List<IForecastingModel> forecastingModel = modelManager.updateModels(evalStart, percentPoint);
			// Forecasts start one time unit after the training range, so no trained point is
			// forecast again.
			modelManager.printForecasts(forecastingModel, percentPoint+1);
		} else if (mode.equals("once")) {
			Modeler modelManager = new Modeler(modelRepository,tsprovider,tsDescriptor, -1); // no polling
			// A single synchronized read of every model for the series, with no polling.
			modelManager.updateModels(0,0);
		} else {
			System.err.println("Unrecognized mode value.");
		}
		System.out.println("Exiting.");
	}

	/**
	 * Loads the stored model for id and trains it with provider values between the chosen start
	 * and end. With start >= 0 the model is reset first, so only that range trains it; a negative
	 * start continues after the model's last update.
	 */
	private static IForecastingModel createModel(ITSProvider provider, ITSDescriptor tsDescriptor, long end, long start,
		IRepositoryEntryID id, IModelRepository repository) throws PMException {
		IModelRepository model = repository;
		IRepositoryEntryID entryId = id;
		ITSDescriptor descriptor = tsDescriptor;
		ITSProvider tsProvider = provider;
		model.connect();
		IForecastingModel instance = model.getModel(entryId);
		tsProvider.connect();
		long avgInterval = tsProvider.getAverageInterval(descriptor);

		long startPt;
		if( start < 0 ){
			// Example: a model last updated at 5000 with an average interval of 60 resumes at
			// 5060; an uninitialized model gets -1 as its start.
			startPt = instance.isInitialized() ? instance.getLastTimeUpdated() + avgInterval : -1;
		} else {
			startPt = start;
			instance.resetModel();
		}

		instance.updateModel(tsProvider.getTSValues(descriptor, startPt, end));
		tsProvider.disconnect();
		return instance;
	}

	/**
	 * Prints a semicolon-separated table with the actual value and each model's forecastAt for
	 * every time from start onward, passing -1 as the end to getTSValues.
	 */
	private void printForecasts(List<IForecastingModel> models, long start) throws PMException {
		provider.connect();
		// The values are read in one call and the provider is disconnected before anything is
		// printed.
		ITimeseries timeseries = provider.getTSValues(timeSeriesDescriptor, start, -1);
		provider.disconnect();
		Iterator<IForecastingModel> modelIterator = models.iterator();
		System.out.println("Forecasting with the following models...");
		int index = 0;
		while(modelIterator.hasNext()) {
			System.out.println("Model #" + index + ": " + modelIterator.next().toString());
			index++;
		}
		System.out.print("Date; Actual; ");
		for(int ii=0; ii < models.size(); ii++){
			if( ii != 0 )System.out.print(" ; ");
			System.out.print("Model #" + ii + "(" + models.get(ii).getAlgorithm().getAlgorithmName() + ")" );
		}
		System.out.println("");
		TimeUnits units = timeseries.getTimeUnits();
		long[] times = timeseries.getTimeline().getTimeValues();
		double[] values = timeseries.getValues();
		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		Date date = null;
		boolean modelFit = true;
		// modelFit becomes true only inside the model loop, so with an empty model list only the
		// first row is printed.
		for(int i = 0; modelFit && i < times.length; i++) {
			modelFit = false;
			long time = times[i];
			date = TimeUnits.convert(time, units);
			System.out.print(dateFormat.format(date) + "; " + values[i]);
			for (IForecastingModel model: models){
				double forecast = model.forecastAt(times[i]);
				modelFit = true;
				System.out.print("; " + forecast);
			}
			System.out.println("");
		}
	}

	/**
	 * Parses each initializer with ModelParser using the series' time units and keeps the models
	 * in input order.
	 */
	private static IForecastingModel[] parseModels(ITSProvider tsProvider, ITSDescriptor tsDesc, String[] msModelStrings) throws PMException {
		TimeUnits tsUnits = tsProvider.getTimeUnits(tsDesc);
		IForecastingModel[] models = new IForecastingModel[msModelStrings.length];
		for(int i = 0; i < models.length; i++) {
			IForecastingModel msModel = null;
			msModel = ModelParser.INSTANCE.parse(msModelStrings[i], tsUnits);
			models[i] = msModel;
		}
		return models;

	}
	
}
