/*
 * Exposes one static PMLogger, created at class load, for shared use.
 */
package unnamed;

import com.ibm.research.time_series.forecasting.util.PMLogger;

/**
 * Holds a shared logger.
 */
public final class PmLoggerHolder {
    public static final PMLogger logger = new PMLogger("com.ibm.watson.pm.util");
}
