/*
 * Forwards every IModelRepository call unchanged to the repository given at construction, so a
 * subclass can override only the calls it needs to change. The lookup by provider, resource id and
 * name differs from the rest in that it rethrows a PMException wrapped in IllegalStateException.
 */
package com.ibm.research.time_series.forecasting.IO;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.ITSDescriptor;

/** A Model repository that acts a proxy for existing model repository */
public class ModelRepositoryProxy implements IModelRepository {
	/**
	 * Kept protected so subclasses can reach the wrapped repository directly, bypassing their own
	 * overrides.
	 */
	protected IModelRepository proxiedRep;
	
	/**
	 * Protected, so a proxy is made only through a subclass constructor.
	 */
	protected ModelRepositoryProxy(IModelRepository proxiedRep) {
		this.proxiedRep = proxiedRep;
	}

	@Override
	public void clear() throws PMException {
		proxiedRep.clear();
	}

	@Override
	public void connect() throws PMException {
		proxiedRep.connect();		
	}

	@Override
	public void disconnect() throws PMException {
		proxiedRep.disconnect();
	}

	@Override
	public IRepositoryEntryID[] getAllModelIDs() throws PMException {
		return proxiedRep.getAllModelIDs();
	}

	@Override
	public IForecastingModel getModel(IRepositoryEntryID id) throws PMException {
		return proxiedRep.getModel(id);
	}

	@Override
	public IRepositoryEntryID getModel(ITSDescriptor desc, String modelIdentifier) throws PMException {
		return proxiedRep.getModel(desc, modelIdentifier);
	}

	@Override
	public IRepositoryEntryID[] getModels(ITSDescriptor ts) throws PMException {
		return proxiedRep.getModels(ts);
	}

	@Override
	public boolean isConnected() {
		return proxiedRep.isConnected();
	}

	@Override
	public IRepositoryEntryID putModel(ITSDescriptor tsDesc, IForecastingModel model) throws PMException {
		return proxiedRep.putModel(tsDesc, model);
	}

	@Override
	public boolean updateModel(IRepositoryEntryID id, IForecastingModel newModel) throws PMException {
		return proxiedRep.updateModel(id, newModel);
	}

	@Override
	public ITSDescriptor[] getAllModeledTS() throws PMException {
		return proxiedRep.getAllModeledTS();
	}

	@Override
	public int getModelCount() throws PMException {
		return proxiedRep.getModelCount();
	}

	@Override
	public ITSDescriptor getTSDescriptor(IRepositoryEntryID id) throws PMException {
		return proxiedRep.getTSDescriptor(id);
	}

	/**
	 * This override declares no PMException, although the interface method does.
	 */
	@Override
	public IRepositoryEntryID getModel(String provider, String resourceId, String tsName) {
		try {
			return proxiedRep.getModel(provider, resourceId, tsName);
		} catch (PMException e) {
			// PMException is unchecked, so this catch compiles. It replaces the repository's
			// exception type with IllegalStateException, keeping the original as the cause.
			throw new IllegalStateException(e);
		}
	}

}
