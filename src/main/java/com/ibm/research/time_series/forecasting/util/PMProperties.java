/*
 * Holds one shared properties object, built from the name "pm" and returned by instance().
 */
package com.ibm.research.time_series.forecasting.util;

public class PMProperties extends ComponentProperties {

    public static final PMProperties INSTANCE = new PMProperties();

    public static PMProperties instance() {
        return INSTANCE;
    }

    protected PMProperties() {
        super("pm");
    }
}
