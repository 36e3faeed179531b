/*
 * Unchecked exception used throughout the forecasting code. Its static block runs
 * LibraryInitializer.Initialize once, when the class is first initialized.
 */
package com.ibm.research.time_series.forecasting;

import com.ibm.research.time_series.forecasting.util.LibraryInitializer;

public class PMException extends RuntimeException {
    private static final long serialVersionUID = 3196477975369231339L;

    static {
        LibraryInitializer.Initialize();
    }

    public PMException(String message) {
        super(message);
    }

    public PMException(String message, Exception e) {
        super(message, e);
    }
}
