package com.ibm.research.time_series.forecasting.util;

import unnamed.ClassPathExtender;

/**
 * Initializes the library. By calling the Initialize() function
 */
public class LibraryInitializer {
	private static boolean initialized = false;
	
	/**
	 * Synchronized, so repeated or concurrent calls run the setup at most once.
	 */
	public synchronized static void Initialize(){
		if(!initialized){
			// The flag is set first, so a failure in either call below is never retried.
			initialized=true;
			ComponentLogger.InitializeLogger(PMProperties.instance());
			ClassPathExtender.extendClassPath();
		}
	}
}
