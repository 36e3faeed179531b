/*
 * A command-line forecaster that finds stored models for a named time series and prints forecasts
 * from each one. findModels connects to a JDBC repository built with its no-argument constructor.
 * It looks up one model by source, series name and model name, or scans every modeled series whose
 * name matches. It disconnects on every return path. printForecasts turns the interval text into a
 * step in the model's own time units and prints timestamped values, starting one step after the
 * model's last update.
 */
package com.ibm.research.time_series.forecasting.tools;

import com.ibm.research.time_series.forecasting.IO.IModelRepository;
import com.ibm.research.time_series.forecasting.IO.IRepositoryEntryID;
import com.ibm.research.time_series.forecasting.IO.ITSProvider;
import com.ibm.research.time_series.forecasting.IO.jdbc.JDBCModelRepository;
import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.ITSDescriptor;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;
import com.ibm.research.time_series.forecasting.util.CommandArgs;
import com.ibm.research.time_series.forecasting.util.PMLogger;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Forecaster {
	
	public Forecaster(IModelRepository database, ITSProvider dataProvider, ITSDescriptor desc, int maxNum) {
		ArrayList created = new ArrayList();
	}

	public static void main(String argv[]) throws PMException {
		CommandArgs args = new CommandArgs(argv);
		
		if(args.getFlag("help") || args.getFlag("-help")) {
			System.out.println(usage);
			return;
		}
		
		// No connection options are read from the command line here. The repository is built with
		// its no-argument constructor.
		JDBCModelRepository db = new JDBCModelRepository();
		String source = args.getOption("-source");		
		String tsName = args.getOption("-tsname");
		String model = args.getOption("-model");
		String interval = args.getOption("-interval");
		
		
		IForecastingModel models[] = findModels(db, source, tsName, model);
		
		// findModels returns null rather than an empty array when nothing is found, so this single
		// check covers every miss.
		if(models == null) {
			System.err.println("No model for source=" + source + ", tsname=" + tsName + ", model=" + model);
			return;
		}
		PMLogger.logger.info("Found " + models.length + " models for series '" + tsName + "', source=" + source + ", model=" + model);
		
		for(int ix = 0; ix < models.length; ix++) {
			printForecasts(models[ix], interval);
		}
	}
	
	private static void printForecasts(IForecastingModel model, String interval) {
		// Forecast times start one step after the model's last update. Without -interval, the step
		// is 1 in the model's own units.
		long last = model.getLastTimeUpdated();
		TimeUnits units = model.getTimeUnits();
	
		long interval1 = 1, forecastTime = last;
		
		if(interval != null) {
			long intervalMillis = 0;
			String parts[] = interval.split(":");
		
			// Only this branch reads the whole string as seconds. It converts them to
			// milliseconds, then to the model's units.
			if(parts == null || parts.length == 0) {
				intervalMillis = ((long)(1000.*Double.parseDouble(interval)));
				interval1 = TimeUnits.convert(intervalMillis, TimeUnits.MilliSeconds, units);
			} else {
				// Accumulated days/hours/minutes, expressed in minutes
				long minutes = 0;
				int index = 0;
				// Cases 4 and 3 have no break and fall through, so the parts are read as days,
				// hours, minutes, and then seconds. For example, 1:00:00 has three parts: 1 hour
				// gives 60 minutes, adding 0 minutes gives 3,600,000 ms, and adding 0 seconds
				// leaves it unchanged before conversion.
				switch(parts.length) {
				case 0:
					PMLogger.logger.severe("Unparsable interval specifier " + interval);
					interval1 = -1;
					break;
				case 1:
					// A single part is seconds and may be fractional, so 90.5 gives 90,500 ms.
					intervalMillis = (long)(intervalMillis + 1000.*Double.parseDouble(parts[index]));
					interval1 = TimeUnits.convert(intervalMillis, TimeUnits.MilliSeconds, units);
					break;
				case 4:
					index++;
					// For 7:00:00:00 this gives 7 days, or 10,080 minutes, and index moves on to
					// the hours part.
					minutes = 0 + TimeUnits.convert(Integer.parseInt(parts[0]), TimeUnits.Days, TimeUnits.Minutes);
				case 3:
					minutes += TimeUnits.convert(Integer.parseInt(parts[index++]), TimeUnits.Hours, TimeUnits.Minutes);
				case 2:
					intervalMillis = TimeUnits.convert(minutes + Integer.parseInt(parts[index++]), TimeUnits.Minutes, TimeUnits.MilliSeconds);
					// The last part is seconds with an optional fraction. It is scaled by 1000 and
					// truncated to whole milliseconds.
					intervalMillis = (long)(intervalMillis + 1000.*Double.parseDouble(parts[index]));
					interval1 = TimeUnits.convert(intervalMillis, TimeUnits.MilliSeconds, units);
					break;
				default:
					// More than four parts leaves intervalMillis at zero before conversion.
					interval1 = TimeUnits.convert(intervalMillis, TimeUnits.MilliSeconds, units);
					break;
				}
			}
			// A non-positive step, including the -1 set in case 0, prints nothing for this model.
			if(interval1 <= 0)
				return;
		}
		
		DateFormat fmt = DateFormat.getDateTimeInstance();
		System.out.println("Forecasting from model:" + model.getModelIdentifier());
		for(;;) {
			forecastTime += interval1;
			double value = model.forecastAt(forecastTime);
			
			// The forecast time is in the model's units and is turned back into a Date for the
			// locale's default date-time format.
			Date date = TimeUnits.convert(forecastTime, units);
			
			System.out.println(fmt.format(date) + "\t " + value);
		}
	}
		
	
	private static IForecastingModel[] findModels(IModelRepository database, String source, String tsName,
			String model) throws PMException {
		try {
			// The finally block disconnects after each return, null or not, and after any
			// exception. The returned models are then used while disconnected.
			database.connect();
		
			if(source != null) {
				// With a source, the lookup is exact. A null tsName or model is passed through as
				// is.
				IRepositoryEntryID mid = database.getModel(source, tsName, model);
			
				if(mid == null) {
					System.err.println("No model id for source=" + source + ", tsname=" + tsName + ", model=" + model);
					return null;
				}
				
				IForecastingModel found = database.getModel(mid);
				if(found == null) {
					return null;
				}
				return new IForecastingModel[] {found};
			} else {
				// Without a source, each modeled series is kept only if its name equals tsName.
				// With a null tsName, equals is false for every series, so the result is null.
				ITSDescriptor allModels[] = database.getAllModeledTS();
				if(allModels == null) {
					return null;
				}
				
				ArrayList all = new ArrayList(allModels.length);
				for(int ix = 0; ix < allModels.length; ix++) {
					if(!allModels[ix].getName().equals(tsName))
							continue;
					IRepositoryEntryID mid[];
					
					if(model != null) {
						// A model name yields at most one ID per series, and the array may hold
						// null. The loop below skips null entries.
						mid = new IRepositoryEntryID[] {database.getModel(allModels[ix], model)};
					} else {
						mid = database.getModels(allModels[ix]);
					}
					// A null ID array, null IDs and IDs whose model fails to load are all skipped.
					for(int i = 0; mid != null && i < mid.length; i++) {
						if(mid[i] == null)
							continue;
						IForecastingModel iFore = database.getModel(mid[i]);
						
						if(iFore != null) {
							all.add(iFore);
						}
					}
				}
				// An empty result becomes null, so main prints its no-model message.
				if(all.size() == 0) {
					return null;
				}
				IForecastingModel rc[] = (IForecastingModel[]) all.toArray(new IForecastingModel[all.size()]);
				
				return rc;
			}
		} finally {
			database.disconnect();
		}
	}

	
	/**
	 * Printed by main for the help flag.
	 */
	private static final String usage = 
	"Usage: java " + Forecaster.class.getName() +
	" -tsname <name> \n" + 
	"\t [ -source <data source name> ] [ -model <model name> ]\n" + 
	" \t [ -interval <time length> ] \n" + 
	"    This will run forecasts based on one or more existing models.\n" + 
	" Options: \n" + 
	"   -tsname <name> specifies the name of the time series in the ITSProvider\n" + 
	"      implementation.\tMust be provided.\n" + 
	"   -interval <time length> specifies the amount of time between \n" + 
	"      successive forecasts.  Format is dd:hh:mm:ss.SSS where all but ss is\n" + 
	"      optional. For example, 7:00:00:00 specifies a forecast every 7 days.\n" + 
	"   -source <name> specifies the name of the data source that produced \n" + 
	"      the time series on which the model is created. If not provided, \n" + 
	"      then all models for the time series are forecasted.\n" + 
	"   -model <initializer> - specifies the model to use for the forecasts.\n" + 
	"      If not specified, then all models for the given time series \n" + 
	"      are forecasted.\n" + 
	"   -help print this message\n" + 
	"\n" + 
	"\n" + 
	" Examples:\n" + 
	"   ... -tsname net/foo -interval 1:00:00 - gives a forecast every hour.\n" + 
	"";
}
