package com.ibm.research.time_series.forecasting.IO;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.ITSDescriptor;

/**
 * Abstraction for models storage
 * 
 * 
 */
public interface IModelRepository {
	/**
	 * Stores the model against the series it was built for and returns the ID that
	 * getModel(IRepositoryEntryID) and updateModel accept.
	 */
	public IRepositoryEntryID putModel(ITSDescriptor tsDesc, IForecastingModel model) throws PMException;

	public void clear() throws PMException;

	public IRepositoryEntryID[] getAllModelIDs() throws PMException;

	/**
	 * SynchronizedModelRepository treats a null result as no stored model and returns null itself.
	 */
	public IForecastingModel getModel(IRepositoryEntryID id) throws PMException;

	/**
	 * Returns true if successful. False if not
	 * 
	 * @param id
	 * @param newModel
	 * @return
	 */
	public boolean updateModel(IRepositoryEntryID id, IForecastingModel newModel) throws PMException;

	/**
	 * Returns all model IDs attached to the time series
	 * 
	 * @param ts
	 * @return
	 */
	public IRepositoryEntryID[] getModels(ITSDescriptor ts) throws PMException;

	/**
	 * Returns a model attached to the time series with model id, null if nothing
	 * found
	 * 
	 * @param ts
	 * @param modelIdentifier
	 * @return
	 */
	public IRepositoryEntryID getModel(ITSDescriptor ts, String modelIdentifier) throws PMException;

	/**
	 * Returns a model attached to the time series, null if nothing found
	 * 
	 * @param provider
	 * @param resourceId
	 * @param tsName
	 * @return
	 */
	public IRepositoryEntryID getModel(String provider, String resourceId, String tsName) throws PMException;

	/**
	 * Returns the descriptor of the time series the entry is attached to
	 * 
	 * @param id
	 * @return
	 */
	public ITSDescriptor getTSDescriptor(IRepositoryEntryID id) throws PMException;

	/**
	 * Connect to the repository. This may include any of the following: open stream
	 * to files, create connection to servers, login, allocate space, etc.
	 */
	public void connect() throws PMException;

	/**
	 * Sever connections to repository. This may involve closing file stream. Called
	 * to indicate that repository is no longer needed
	 */
	public void disconnect() throws PMException;

	public ITSDescriptor[] getAllModeledTS() throws PMException;

	public int getModelCount() throws PMException;

	/**
	 * Unlike connect and disconnect, this query declares no PMException.
	 */
	public boolean isConnected();
}
