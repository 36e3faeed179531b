package com.ibm.research.time_series.forecasting.util.parsing;

import com.ibm.research.time_series.forecasting.util.PMLogger;

import java.util.HashMap;

/**
 * Maps parse IDs to factory classes. Every lookup creates a new factory instance.
 */
public class BuilderRegistry<T, E extends Exception> {

	private HashMap<String, Class<? extends IParsableInstanceFactory<T, E>>> factoryClasses;

	/**
	 * Create a new instance.
	 */
	public BuilderRegistry() {
		factoryClasses = new HashMap<>();
	}

	/**
	 * Register a builder.
	 * 
	 * @param factoryClass
	 *            the builder class
	 */
	public void register(Class<? extends IParsableInstanceFactory<T, E>> factoryClass) {
		try {
			// An instance is built only to read its parse ID, so factories need an accessible
			// no-argument constructor. A later class with the same ID replaces the earlier one.
			IParsableInstanceFactory<T, E> factory = factoryClass.newInstance();
			factoryClasses.put(factory.getParseID(), factoryClass);
		} catch (IllegalAccessException e) {
			PMLogger.logger
					.severe("Can not access constructor for class " + factoryClass.getName());
			// Access or instantiation failures register nothing. Exceptions thrown by the
			// constructor or getParseID still propagate.
			return;
		} catch (InstantiationException e) {
			PMLogger.logger
					.severe("Can not instantiate instance of class " + factoryClass.getName());
			return;
		}
	}

	/**
	 * Create a new instance of the class identified by id (if registered).
	 * 
	 * @param id
	 *            the identifier as given by {@link IParsableInstanceFactory#getParseID()}
	 * @return a new instance of that classType or null if not registered
	 */
	public IParsableInstanceFactory<T, E> newInstance(String id) {
		try {
			Class<? extends IParsableInstanceFactory<T, E>> factoryClass = factoryClasses.get(id);
			if (factoryClass == null) {
				return null;
			}
			// A new factory per call, so no factory state is shared between parses.
			IParsableInstanceFactory<T, E> factory = factoryClass.newInstance();
			return factory;
		} catch (Throwable e) {
			// Rethrows the original throwable unwrapped, including checked constructor exceptions.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Register all configured algorithm classes.A class name is valid if it can be loaded and instantiated and that
	 * instance is an instance of the supplied class type.
	 * 
	 * @param classes
	 *            a comma separated string of fully qualified class names
	 * @param classType
	 *            the classType used as sanity check (can be null)
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void addConfiguredAlgorithms(String classes, Class<? extends IParsableInstanceFactory<T, E>> classType) {
		// Entries are trimmed. An empty entry fails in Class.forName and is logged and skipped.
		String[] classArray = classes.split(",");
		for (int i = 0; i < classArray.length; i++) {
			String className = classArray[i].trim();
			try {
				Class<?> theClass = Class.forName(className);
				if (classType == null || classType.isAssignableFrom(theClass)) {
					// Without a classType, a class that is no factory fails inside register and is
					// caught and logged below.
					register((Class) theClass);
				} else {
					PMLogger.logger.warning("Class ", className, " is not an instance of ",
							classType.getCanonicalName(), ". Skipping.");
				}
			} catch (Exception e) {
				PMLogger.logger.warning("Trouble loading or instantiating class: ", className,
						". Skipping.");
			}
		}
	}

	// rethrows any throwable without having to declare it
	@SuppressWarnings("unchecked")
	private static <X extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws X {
		// The cast to X is erased and never checked, so any throwable escapes undeclared. The
		// return type only lets callers write throw.
		throw (X) thrown;
	}

}
