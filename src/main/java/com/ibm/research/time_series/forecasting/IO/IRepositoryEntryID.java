package com.ibm.research.time_series.forecasting.IO;

import java.io.Serializable;

/**
 * Each entry in the repository will have a unique identifier that can be used
 * for performing lookup/fetch operations.
 * 
 */
public interface IRepositoryEntryID extends Serializable {
}
