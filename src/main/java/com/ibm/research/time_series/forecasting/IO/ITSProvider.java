package com.ibm.research.time_series.forecasting.IO;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.timeseries.ITSDescriptor;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;

import java.io.Serializable;

/**
 * Every time series provider must implement the following methods
 * 
 * @see AbstractTSRepository
 */
public interface ITSProvider extends Serializable {

	/**
	 * Open a connection to the provider.
	 * <p>
	 * For example : for a file based provider, it should open the file and
	 * indicate that it is now ready for use. A network provider should establish a
	 * connection to a server.
	 */
	public void connect();

	/**
	 * If the provider has any state, connections, etc., that needs to be closed then
	 * close it.
	 * 
	 */
	public void disconnect();

	/**
	 * Returns a descriptor for a time series for searching and lookup. Generally,
	 * returns null if the time series is not found
	 * 
	 * @param uniqueName
	 * @return
	 */
	public ITSDescriptor getDescriptor(String uniqueName);

	/**
	 * Check to see if the connection to provider is active
	 * 
	 * @return true if connected, otherwise false
	 */
	public boolean isConnected();

	/** Returns a count of total time series served by this object. */
	public int tsCount();

	/**
	 * Get the values for a particular time series between <code>start</code> and
	 * <code>end</code>
	 * 
	 * 
	 * @param desc
	 *            descriptor of the time series as obtained from this object
	 * @param start
	 *            the epoch start time value
	 * @param end
	 *            the epoch end time value
	 * @return the sub time series bounded by start and end
	 * @throws PMException
	 * 
	 * @see ITimeseries#trim(long, long)
	 */
	public ITimeseries getTSValues(ITSDescriptor desc, long start, long end) throws PMException;

	/**
	 * Returns a time series containing all data of queried time series entry
	 * 
	 * @param desc
	 *            descriptor of the time series.
	 * @return all available values associated with the time series
	 */
	public ITimeseries getAllValuesForTS(ITSDescriptor desc);

	/**
	 * Method to retrieve the end time for the time series
	 * 
	 * @throws PMException
	 */
	public long getEndTime(ITSDescriptor ts) throws PMException;

	/**
	 * Method to retrieve the start time for the time series
	 * 
	 * @throws PMException
	 */
	public long getStartTime(ITSDescriptor ts) throws PMException;

	/**
	 * Gets a list of all time series descriptors in the repository
	 */
	public ITSDescriptor[] getAllTSDesc();

	/**
	 * Returns true if the argument time series exists in the provider. Otherwise it
	 * returns false.
	 * <p>
	 * This call is very similar to hasData, but the main difference between the two
	 * is that this call just indicates whether the time series exists in the
	 * provider or not irrespective of the data associated with it. Whereas
	 * hasData indicates whether the argument time series contains data
	 * in it or not.
	 * 
	 * @param desc
	 * @return <code>true</code> if time series exists in provider. Otherwise
	 *         returns <code>false</code>
	 */
	public boolean exists(ITSDescriptor desc);

	/**
	 * Returns true if the argument time series has data associated with it.
	 * Otherwise should return false
	 * 
	 * @return true if time series has data associated with it. otherwise false
	 */
	public boolean hasData(ITSDescriptor desc);

	/**
	 * Gets the units of time that the time series is stored as
	 * 
	 * @return the granularity of the time line as specified by {@link TimeUnits }
	 *         enum
	 * @throws PMException
	 */
	public TimeUnits getTimeUnits(ITSDescriptor desc) throws PMException;

	/**
	 * Get average interval of the time series served by this provider.
	 * 
	 * @return the average interval in units specified by {@link TimeUnits} of the
	 *         provider
	 */
	public long getAverageInterval(ITSDescriptor desc) throws PMException;
}
