package com.ibm.research.time_series.forecasting.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * A logger of a component over java.util.logging. The arguments of each call are concatenated
 * into one message. Logging is on if the logger was created enabled, unless the component's
 * &lt;prefix&gt;.logging.enabled property says otherwise.
 */
public abstract class ComponentLogger {

	private final Logger logger;
	private final boolean enabled;

	public ComponentLogger(String name, boolean enabled) {
		this.logger = Logger.getLogger(name);
		this.enabled = enabled;
	}

	/**
	 * Reads the java.util.logging configuration file named by the &lt;prefix&gt;.logging.config
	 * property, if any.
	 */
	public static void InitializeLogger(ComponentProperties props) {
		String config = props.getProperty(props.getPrefix() + ".logging.config");
		if (config == null)
			return;
		try (InputStream in = new FileInputStream(config)) {
			LogManager.getLogManager().readConfiguration(in);
		} catch (IOException e) {
			System.err.println("Could not read logging configuration " + config + ": " + e.getMessage());
		}
	}

	/**
	 * @return the properties that configure this logger
	 */
	protected abstract ComponentProperties getLoggerConfigProps();

	private boolean isEnabled() {
		ComponentProperties props = getLoggerConfigProps();
		return props == null ? enabled : props.getProperty(props.getPrefix() + ".logging.enabled", enabled);
	}

	private void log(Level level, Object... args) {
		if (!logger.isLoggable(level) || !isEnabled())
			return;
		StringBuilder sb = new StringBuilder();
		for (Object arg : args)
			sb.append(arg);
		logger.log(level, sb.toString());
	}

	public void severe(Object... args) {
		log(Level.SEVERE, args);
	}

	public void warning(Object... args) {
		log(Level.WARNING, args);
	}

	public void info(Object... args) {
		log(Level.INFO, args);
	}

	public void fine(Object... args) {
		log(Level.FINE, args);
	}

	public void finer(Object... args) {
		log(Level.FINER, args);
	}

	public void finest(Object... args) {
		log(Level.FINEST, args);
	}
}
