/*
 * A command-line tool that manages a JDBC model repository. It first copies the connection options
 * into static fields, then dispatches on the first of export, import, clear or list it finds. The
 * clear and list actions each build a repository from those fields, connect it, act on it and
 * disconnect it in a finally block. The export and import actions print a message and return -1.
 * getModelRepository lets other code reuse the same option handling without connecting.
 */
package com.ibm.research.time_series.forecasting.tools;

import com.ibm.research.time_series.forecasting.IO.IModelRepository;
import com.ibm.research.time_series.forecasting.IO.IRepositoryEntryID;
import com.ibm.research.time_series.forecasting.IO.jdbc.JDBCModelRepository;
import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.ITSDescriptor;
import com.ibm.research.time_series.forecasting.util.CommandArgs;
import com.ibm.research.time_series.forecasting.util.LibraryInitializer;

public class DBTool {

	public DBTool() {
	}

	public static void main(String argv[]) throws PMException {
		
		// doMain returns a status instead of exiting, so other code can call it. System.exit is
		// reached only for a non-zero code.
		int code = doMain(argv);
		if(code != 0) {
			System.exit(code);
		}
	}

	public static int  doMain(String argv[]) throws PMException {
		
		CommandArgs args = new CommandArgs(argv);
		
		// Either spelling of the help flag prints usage and counts as success.
		if(args.getFlag("help") || args.getFlag("-help")) {
			printUsage();
			return 0;
		}
		
		// The options must be stored before any branch runs, because createRepository reads them
		// from the static fields.
		readConnectionOptions(args);

		// Branches are tested in this order, so if several actions are given, the first one here
		// wins.
		if(args.hasArgument("export")) {
			args.getOption("export", new String[] {"model"}, true);
			
			System.out.println("NOT YET IMPLEMENTED");
			return -1;

		} else if(args.hasArgument("import")) {
			args.getOption("import", new String[] {"model"}, true);
			
			System.out.println("NOT YET IMPLEMENTED");
			return -1;
		} else if(args.hasArgument("clear")) {
			return clearModels(args);
		}else if(args.hasArgument("list")) {
			return listModels(args);
		} else {
			printUsage();
			return -1;
		}
	}


	private static int clearModels(CommandArgs args) throws PMException { 
		// A missing value falls back to all. Both accepted values clear the same single
		// repository.
		String type = args.getOption("clear", new String[] {"model", "all"}, true);
		if(type == null)
			type = "all";
		
		IModelRepository repository = null;

		try {
			if(type.equals("model") || type.equals("all")) {
				IModelRepository created = createRepository();
				created.connect();
				// Assigned once connect returns. The finally block disconnects
				// only when this is non-null.
				repository = created;
				created.clear();
			}
			
			// repository stays null only when the type branch was skipped. In that case nothing
			// was connected and the finally block has nothing to disconnect.
			if(repository == null) {
				System.out.println("Must specify 'model' for clear");
				return -1;
			}
			
		
		} finally {if(repository!=null)repository.disconnect();}
		
		return 0;
	}

	
	private static int listModels(CommandArgs args) throws PMException {
		String type = args.getOption("list", new String[] {"model", "all"}, true);
		if(type == null)
			type = "all";
		
		IModelRepository repository = null;

		try {
			if(type.equals("model") || type.equals("all")) {
				IModelRepository created = createRepository();
				created.connect();
				
				repository = created;
				// The count is printed before the entries, so a null ID array below still reports
				// it.
				System.out.println("Models in repository: " + created.getModelCount());
				
				IRepositoryEntryID modelIDs[] = created.getAllModelIDs();
				if(modelIDs != null) {
					for(int ix = 0; ix < modelIDs.length; ix++) {
						// Each ID is looked up twice, once for the model and once for its series
						// descriptor. Both are printed through string concatenation, for example
						// "Model 0 for time series <descriptor>: <model>".
						IForecastingModel model = created.getModel(modelIDs[ix]);
						ITSDescriptor descriptor = created.getTSDescriptor(modelIDs[ix]);
						
						System.out.println("Model " + ix + " for time series " + descriptor + ": " + model);
				
					}
				}
			}
			
			if(repository == null) {
				System.out.println("Must specify 'model' for list");
				return -1;
			}
			
		
		} finally {if(repository!=null)repository.disconnect();}
		
		return 0;
	}
	

	/**
	 * Returns an unconnected repository for the connection options in argv, as doMain reads them.
	 */
	public static IModelRepository getModelRepository(String argv[]) {
		// A fresh CommandArgs is parsed, and its values overwrite the shared static fields, so the
		// most recent call decides what any later repository uses.
		readConnectionOptions(new CommandArgs(argv));
		
		return createRepository();
	}

	/**
	 * Must run before any repository is created, because createRepository reads these static
	 * fields.
	 */
	private static void readConnectionOptions(CommandArgs args) {
		driver = args.getOption("drivers");
		url = args.getOption("url");
		username = args.getOption("username");
		password = args.getOption("password");
	}

	/**
	 * Each call builds a new repository from the current static fields. Connecting and
	 * disconnecting are left to the caller.
	 */
	private static IModelRepository createRepository() {
		IModelRepository repository;
		repository = new JDBCModelRepository(driver, url, username, password);
		return repository;
	}
	
	/**
	 * Each field is null when its option is absent, and is passed unchanged to the
	 * JDBCModelRepository constructor.
	 */
	private static String driver, url, username, password;
	
	static {
		// Runs once when the class is loaded, before main, doMain or getModelRepository can run.
		LibraryInitializer.Initialize();
	}
	
	private static void printUsage() {
		System.out.println(usage);
	}
	
	/**
	 * Printed for the help flag and when no recognised action is given.
	 */
	private static final String usage = 
		"Usage: java " + DBTool.class.getName() + 
		" [(-import|-export) (model) [< file>]  ]\n" + 
		" \t[ (-list|-clear) [model|all] ] [options]\n" + 
		" Options: \n" + 
		"\t-username <user name> - specifies the name of the user used to connect to a database\n" + 
		" \t-password <pwd> - specifies the password to be used to connect to a database\n" + 
		"\t-url <URL> - specifies the database URL (e.g. jdbc:mariadb://127.0.0.1:3306/pm)\n" + 
		"\t-drivers <jdbc driver> - specifies the driver to use to connect to the database.\n" + 
		"\t-help print this message\n" + 
		"\n" + 
		" \tFor any of the options above not specified, a properties file is consulted to find them.\n" + 
		"\tFirst we look for properties in PM_JDBC_<OPTION> environment variables where the \n" + 
		"\tcorresponding option is capitalized in the variable name.  Then we look in a properties file\n" + 
		"\tspecified in PM_JDBC_PROPERTIES environment variable.  If that is not set then we \n" + 
		"\tlook in pm.properties (this according to JDBCConnectionUtility).\n" + 
		"\n" + 
		" Examples:\n" + 
		"   ... -import model models.prop : loads the models in models.prop into the repository\n" + 
		"   ... -export attribute attr.json : exports the attributes in the repository into the file attr.json\n" + 
		"   ... -export attrs  : exports the attributes in the repository to stdout\n" + 
		"   ... -list all : list attributes and models in the repository \n" + 
		"   ... -clear model : removes all models from the repository\n" + 
	"";
}
