package com.ibm.research.time_series.forecasting.IO.memory;

import com.ibm.research.time_series.forecasting.IO.AbstractTSRepository;
import com.ibm.research.time_series.forecasting.timeseries.ITSDescriptor;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;
import com.ibm.research.time_series.forecasting.timeseries.TSDescriptor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Time series kept in memory, by name. The repository's name is the data source name of its
 * descriptors.
 */
public class MemoryTSRepository extends AbstractTSRepository implements ITSRepository {
	private static final long serialVersionUID = -7769282393393713549L;

	private final String dataSourceName;
	private final Map<String, ITimeseries> series = new LinkedHashMap<>();
	private boolean connected = false;

	public MemoryTSRepository(String name) {
		this.dataSourceName = name;
	}

	@Override
	public void connect() {
		connected = true;
	}

	@Override
	public void disconnect() {
		connected = false;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public synchronized ITSDescriptor put(String name, ITimeseries ts) {
		series.put(name, ts);
		return getDescriptor(name);
	}

	@Override
	public synchronized boolean remove(String name) {
		return series.remove(name) != null;
	}

	@Override
	public ITSDescriptor getDescriptor(String uniqueName) {
		return uniqueName == null ? null : new TSDescriptor(dataSourceName, uniqueName);
	}

	/**
	 * @return the stored series, or null if there is none by the descriptor's name
	 */
	@Override
	public synchronized ITimeseries getAllValuesForTS(ITSDescriptor desc) {
		return desc == null ? null : series.get(desc.getName());
	}

	/**
	 * @return the descriptors of the stored series, null if there are none
	 */
	@Override
	public synchronized ITSDescriptor[] getAllTSDesc() {
		if (series.isEmpty())
			return null;
		ITSDescriptor[] descs = new ITSDescriptor[series.size()];
		int i = 0;
		for (String name : series.keySet())
			descs[i++] = getDescriptor(name);
		return descs;
	}

	@Override
	public synchronized boolean exists(ITSDescriptor desc) {
		return desc != null && series.containsKey(desc.getName());
	}

	@Override
	public String toString() {
		return "MemoryTSRepository [" + dataSourceName + ", " + series.size() + " series]";
	}
}
