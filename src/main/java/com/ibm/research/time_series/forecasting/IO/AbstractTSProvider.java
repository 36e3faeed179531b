package com.ibm.research.time_series.forecasting.IO;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.timeseries.ITSDescriptor;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;

/**
 * An abstract time series provider - just implements simple methods that can
 * be implemented as extracting information from getAllValuesForTS
 */
public abstract class AbstractTSProvider implements ITSProvider {
	private static final long serialVersionUID = 3443846304922346075L;

	/**
	 * Gets the units of time that the time series is stored as
	 * 
	 * @return the granularity of the time line as specified by {@link TimeUnits }
	 *         enum
	 * @throws PMException
	 */
	public TimeUnits getTimeUnits(ITSDescriptor desc) throws PMException {
		// Every accessor here fetches the whole series and works from it, so a subclass only has
		// to implement getAllValuesForTS and return null for an unknown descriptor.
		ITimeseries ts = getAllValuesForTS(desc);

		// A missing series becomes a checked PMException that names the series, rather than a null
		// return.
		if (ts == null) {
			throw new PMException("Time series " + desc.getName() + " not found.");
		}
		return ts.getTimeUnits();
	}

	public long getAverageInterval(ITSDescriptor desc) throws PMException {
		ITimeseries ts = getAllValuesForTS(desc);

		if (ts == null) {
			throw new PMException("Time series " + desc.getName() + " not found.");
		}
		return ts.getAverageInterval();
	}

	/**
	 * Method to retrieve the start time for the time series
	 * 
	 * @throws PMException
	 */
	public long getStartTime(ITSDescriptor desc) throws PMException {
		ITimeseries ts = getAllValuesForTS(desc);

		if (ts == null) {
			throw new PMException("Time series " + desc.getName() + " not found.");
		}
		return ts.getStartTime();
	}

	/**
	 * Method to retrieve the end time for the time series
	 * 
	 * @throws PMException
	 */
	public long getEndTime(ITSDescriptor desc) throws PMException {
		ITimeseries ts = getAllValuesForTS(desc);

		if (ts == null) {
			throw new PMException("Time series " + desc.getName() + " not found.");
		}
		return ts.getEndTime();
	}

	/**
	 * Method to retrieve the values for the time series between two timestamps
	 * 
	 * @param start
	 *            -timestamp
	 * @param end
	 *            -timestamp
	 * @return the timeseries values
	 * @throws PMException
	 */
	public ITimeseries getTSValues(ITSDescriptor desc, long start, long end) throws PMException {
		ITimeseries ts = getAllValuesForTS(desc);

		if (ts == null) {
			throw new PMException("Time series " + desc.getName() + " not found.");
		}
		// The range rules for start and end are whatever ITimeseries.trim applies to the full
		// series.
		return ts.trim(start, end);
	}

	/**
	 * Returns true if the argument time series has data associated with it.
	 * Otherwise returns false
	 * 
	 * @return true if time series has data associated with it. otherwise false
	 */
	public boolean hasData(ITSDescriptor desc) {
		ITimeseries ts = getAllValuesForTS(desc);

		// Unlike the other accessors, this one does not throw for a missing series. Both a missing
		// series and an existing but empty series give false.
		if (ts != null && ts.getValueCount() > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the number of time series in the repository
	 * 
	 * @return The number of time series in the repository
	 */
	public int tsCount() {
		ITSDescriptor[] descs = this.getAllTSDesc();
		// A null descriptor array counts as zero series.
		return descs == null ? 0 : descs.length;
	}
}
