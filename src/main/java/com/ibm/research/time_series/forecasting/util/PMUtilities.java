package com.ibm.research.time_series.forecasting.util;

import java.io.File;

/**
 * Provides common utilities for the processing module framework.
 *
 */
public class PMUtilities {

    /*
     * Initialize the required libraries.
     */
    static {
        // Static initializers run in textual order, so the libraries are initialized on first use
        // of this class, before the property names below are read.
        LibraryInitializer.Initialize();
    }

    /**
     * Property name for setting the TimeSeriesProvider to use for retrieving
     * data.
     */
    public static final String TS_PROVIDER_PROPERTY = "tsprovider.class";

    // the names of the set of properties
    public static final String PM_HOME_ENV;
    public static final String PM_PROPERTIES_FILE_ENV;
    public static final String PM_PROPERTIES_FILE_PROPERTY;

    static {
        // These names are read once, when the class loads; nothing here reads them again.
        PM_HOME_ENV = PMProperties.instance().getHomeEnvVarName();
        PM_PROPERTIES_FILE_ENV = PMProperties.instance().getFileEnvVarName();
        PM_PROPERTIES_FILE_PROPERTY = PMProperties.instance().getFileSystemPropertyName();
    }

    /**
     * Method to access a property from the PM properties.
     * 
     * @param type
     *            Type for the property
     * @param name
     *            Name of the property
     * @return the property as a string
     */
    public static String getPMProperty(Class<?> type, String name) {
        return PMProperties.instance().getProperty(type, name);
    }

    /**
     * Method to access a property from the PM properties.
     * 
     * @param type
     *            Type for the property
     * @param name
     *            Name of the property
     * @param defaultVal
     *            Default value if the property is not set
     * @return the property as an int
     */
    public static int getPMProperty(Class<?> type, String name, int defaultVal) {
        return PMProperties.instance().getProperty(type, name, defaultVal);
    }

    /**
     * Sets the PM properties file to load the properties from.
     * 
     * @param propertyFilePath
     *            the PM properties file to use
     * @see ComponentProperties#setPropertyFilePath(String)
     */
    public static void setPMPropertyFile(String propertyFilePath) {
        PMProperties.instance().setPropertyFilePath(propertyFilePath);
    }

    /**
     * Gets the PM properties file.
     * 
     * @return the PM properties file
     * @see ComponentProperties#getPropertyFile()
     */
    public static File getPMPropertyFile() {
        return PMProperties.instance().getPropertyFile();
    }

    /**
     * Method to access a property from the PM properties by its name.
     * 
     * @param name
     *            Name of the property
     * @return the property as a string
     */
    public static String getPMProperty(String name) {
        return PMProperties.instance().getProperty(name);
    }

    /**
     * Utility method to write an arbitrary number of double series to standard out with a header.
     * Use carefully. The header length must match the number of columns passed in.
     * 
     */
    public static void toCSV(String[] headers, double[]... vals) {
        // The header count sets the number of columns. A vals array shorter than headers throws
        // ArrayIndexOutOfBoundsException, and columns beyond the headers are never printed.
        int numDefs = headers.length;
        String header = "";
        for (int i = 0; i < numDefs; i++) {
            if (i != 0) {
                header += ",";
            }
            header += headers[i];
        }

        // The row count is the longest of all vals, including columns that have no header.
        int length = 0;
        for (int i = 0; i < vals.length; i++) {
            if (vals[i].length > length) {
                length = vals[i].length;
            }
        }
        System.out.println(header);

        for (int l = 0; l < length; l++) {
            String s = "";
            for (int i = 0; i < numDefs; i++) {
                if (i != 0) {
                    s += ",";
                }

                double d;
                // Shorter columns are padded with 0. For example, headers {a,b} with {1,2,3} and
                // {4} print the rows "1.0,4.0", "2.0,0.0" and "3.0,0.0".
                if (l >= vals[i].length) {
                    d = 0;
                } else {
                    d = vals[i][l];
                }
                s += String.valueOf(d);
            }
            // NaN values are written as 0, so the output carries no NaN text.
            s = s.replaceAll("NaN", "0");
            System.out.println(s);
        }
        // The trailer repeats the header after "END -" to mark where this block ends in standard
        // out.
        System.out.println("END -" + header);
    }

    /**
     * Gets the default seasonality detector
     * 
     * @return default seasonality detector
     */
    public static IRegularSeasonSelector getDefaultSeasonSelector() {
        // Each call returns a new selector with all default parameters.
        return new RegularFFTSeasonSelector();
    }
}
