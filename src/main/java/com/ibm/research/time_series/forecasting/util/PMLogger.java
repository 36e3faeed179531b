package com.ibm.research.time_series.forecasting.util;

/**
 * Implementation of a logger for the processing modules framework. Its configuration
 * properties are taken from {@link PMProperties}.
 */
public class PMLogger extends ComponentLogger {

    /**
     * Name of the Forecasting root logger.
     */
    public static final String PM_ROOT_LOGGER_NAME = "com.ibm.watson.pm";

    /**
     * Name of the property to enable/disable logging
     */
    public static final String LOGGING_ENABLED_PROPERTY = "pm.logging.enabled";

    /**
     * Forecasting root logger instance
     */
    public static final PMLogger logger = new PMLogger(PM_ROOT_LOGGER_NAME, true);

    /*
     * (non-Javadoc)
     * 
     * @see ComponentLogger#getLoggerConfigProps()
     */
    @Override
    protected ComponentProperties getLoggerConfigProps() {
        // The root logger and every logger built from this class read their settings from the one
        // shared PMProperties instance, so property changes there reach all of them.
        return PMProperties.instance();
    }

    /**
     * Creates a new logger instance
     * 
     * @param name
     *            name of the logger
     * 
     */
    public PMLogger(String name) {
        // Loggers made through this public constructor pass enabled as false; only the static root
        // logger passes true.
        this(name, false);
    }

    protected PMLogger(String name, boolean enabled) {
        super(name, enabled);
    }
}
