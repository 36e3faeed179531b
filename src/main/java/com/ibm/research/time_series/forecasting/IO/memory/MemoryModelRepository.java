/*
 * Keeps forecasting models in an insertion-ordered map keyed by integer ids from a counter, and
 * each entry pairs a series descriptor with its model. Callers hold MemoryEntryID wrappers of
 * those ids, and every lookup by id goes through entry(). Series match on data source name and
 * name alone. Lists that come out empty are returned as null, and the connected flag is read only
 * by isConnected.
 */
package com.ibm.research.time_series.forecasting.IO.memory;

import com.ibm.research.time_series.forecasting.IO.IModelRepository;
import com.ibm.research.time_series.forecasting.IO.IRepositoryEntryID;
import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.ITSDescriptor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Models kept in memory, each with the descriptor of its series. Like the JDBC repository, a
 * series holds at most one model per model identifier, and lookups that find nothing return
 * null. The models are kept by reference.
 */
public class MemoryModelRepository implements IModelRepository {

	private final Map<Integer, Entry> entries = new LinkedHashMap<>();
	/**
	 * Starts at 1 and only grows, and clear does not reset it, so an id handed out before a clear
	 * never finds a later entry.
	 */
	private int nextId = 1;
	private boolean connected = false;

	private static final class Entry {
		final ITSDescriptor descriptor;
		/**
		 * Not final, so updateModel can swap the model in place under the same id.
		 */
		IForecastingModel model;

		Entry(ITSDescriptor descriptor, IForecastingModel model) {
			this.descriptor = descriptor;
			this.model = model;
		}
	}

	/**
	 * The id of an entry of a memory repository.
	 */
	private static final class MemoryEntryID implements IRepositoryEntryID {
		private static final long serialVersionUID = -6480711612458004087L;
		final int id;

		MemoryEntryID(int id) {
			this.id = id;
		}

		@Override
		public boolean equals(Object obj) {
			// Equality by the integer alone lets a fresh wrapper from any lookup find the same
			// entry.
			return obj instanceof MemoryEntryID && ((MemoryEntryID) obj).id == id;
		}

		@Override
		public int hashCode() {
			return id;
		}

		@Override
		public String toString() {
			return "[" + id + "]";
		}
	}

	private static boolean sameSeries(ITSDescriptor a, String dataSource, String name) {
		return Objects.equals(a.getDataSourceName(), dataSource) && Objects.equals(a.getName(), name);
	}

	private Entry entry(IRepositoryEntryID id) {
		// An id of another repository type finds nothing instead of failing a cast.
		if (!(id instanceof MemoryEntryID))
			return null;
		return entries.get(((MemoryEntryID) id).id);
	}

	private static IRepositoryEntryID[] toArray(List<IRepositoryEntryID> ids) {
		// Empty results become null, not an empty array.
		return ids.isEmpty() ? null : ids.toArray(new IRepositoryEntryID[0]);
	}

	@Override
	public synchronized IRepositoryEntryID putModel(ITSDescriptor tsDesc, IForecastingModel model) throws PMException {
		if (tsDesc == null || model == null)
			return null;
		if (getModel(tsDesc, model.getModelIdentifier()) != null)
			throw new PMException("Model with identifier " + model.getModelIdentifier()
					+ " already exists for time series " + tsDesc);
		int id = nextId++;
		entries.put(id, new Entry(tsDesc, model));
		return new MemoryEntryID(id);
	}

	@Override
	public synchronized void clear() {
		entries.clear();
	}

	@Override
	public synchronized IRepositoryEntryID[] getAllModelIDs() {
		List<IRepositoryEntryID> ids = new ArrayList<>();
		for (Integer id : entries.keySet())
			ids.add(new MemoryEntryID(id));
		return toArray(ids);
	}

	@Override
	public synchronized IForecastingModel getModel(IRepositoryEntryID id) {
		Entry e = entry(id);
		return e == null ? null : e.model;
	}

	@Override
	public synchronized boolean updateModel(IRepositoryEntryID id, IForecastingModel newModel) {
		Entry e = entry(id);
		if (e == null || newModel == null)
			return false;
		// The entry keeps its descriptor and id; only the model reference changes.
		e.model = newModel;
		return true;
	}

	@Override
	public synchronized IRepositoryEntryID[] getModels(ITSDescriptor ts) {
		if (ts == null)
			return null;
		List<IRepositoryEntryID> ids = new ArrayList<>();
		// A linear scan over all entries in insertion order, so the ids come back oldest first.
		for (Map.Entry<Integer, Entry> e : entries.entrySet())
			if (sameSeries(e.getValue().descriptor, ts.getDataSourceName(), ts.getName()))
				ids.add(new MemoryEntryID(e.getKey()));
		return toArray(ids);
	}

	@Override
	public IRepositoryEntryID getModel(ITSDescriptor ts, String modelIdentifier) {
		if (ts == null)
			return null;
		return getModel(ts.getDataSourceName(), ts.getName(), modelIdentifier);
	}

	@Override
	public synchronized IRepositoryEntryID getModel(String provider, String resourceId, String tsName) {
		if (provider == null || resourceId == null || tsName == null)
			return null;
		for (Map.Entry<Integer, Entry> e : entries.entrySet()) {
			Entry entry = e.getValue();
			// An entry counts only if its descriptor matches both provider and resourceId and its
			// model identifier equals tsName; the first such entry in insertion order is returned.
			if (sameSeries(entry.descriptor, provider, resourceId) && tsName.equals(entry.model.getModelIdentifier()))
				return new MemoryEntryID(e.getKey());
		}
		return null;
	}

	@Override
	public synchronized ITSDescriptor getTSDescriptor(IRepositoryEntryID id) {
		Entry e = entry(id);
		return e == null ? null : e.descriptor;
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
	public synchronized ITSDescriptor[] getAllModeledTS() {
		// The LinkedHashSet drops descriptors repeated across entries, going by their own equals
		// and hashCode, and keeps the order in which each was first seen.
		Set<ITSDescriptor> descs = new LinkedHashSet<>();
		for (Entry e : entries.values())
			descs.add(e.descriptor);
		return descs.isEmpty() ? null : descs.toArray(new ITSDescriptor[0]);
	}

	@Override
	public synchronized int getModelCount() {
		return entries.size();
	}

	@Override
	public boolean isConnected() {
		return connected;
	}
}
