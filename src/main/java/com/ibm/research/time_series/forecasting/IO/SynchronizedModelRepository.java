package com.ibm.research.time_series.forecasting.IO;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.ITSDescriptor;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;

/**
 * <h3>Timeseries and model synchronizing repository that proxies model
 * repository but uses the time series provider to update the model</h3>
 * <br>
 * <p>
 * <b> Usage Info. </b> This class is intended to be wrapped around an existing
 * model repository, fetching time series data based on the last updated
 * timestamp in the model. Note that this implementation does not hold the
 * model, time series or any data. It just acts like a wrapper around another
 * model repository and bridges access to it together with access to the time
 * series provider (
 * {@link #SynchronizedModelRepository(IModelRepository, ITSProvider)}) to
 * synchronize models and time series. In other words, the objects returned
 * by the methods in this class to client will be updated with any newer values
 * that may have been obtained after an update.
 * <p>
 * Hence, when a client is to retrieve a model, this class will first update the
 * model before returning it
 * <p>
 * Upon getting the model from the (internal ) model repository, it uses the
 * provided provider to retrieve all newer values that may have been available
 * for the time series beyond lastUpdated time stamp of the model.
 * 
 * 
 * 
 */
public class SynchronizedModelRepository extends ModelRepositoryProxy implements IModelRepository {

	private ITSProvider provider;

	public SynchronizedModelRepository(IModelRepository repository, ITSProvider provider) {
		super(repository);
		this.provider = provider;
	}
	
	public void connect() throws PMException {
		// The model repository connects before the provider, and disconnect undoes these steps in
		// reverse order.
		super.connect();
		this.provider.connect();
	}
	
	public void disconnect() throws PMException {
		provider.disconnect();
		super.disconnect();
	}
	
	public boolean isConnected() {
		// Reports connected only when both the provider and the model repository are connected.
		if (provider.isConnected() && super.isConnected()) {
			return true;
		}
		return false;
	}

	@Override
	public IForecastingModel getModel(IRepositoryEntryID id) throws PMException {
		IForecastingModel mdl = proxiedRep.getModel(id);
		if (mdl == null) {
			return null;
		}
		
		final ITSDescriptor tsDesc = proxiedRep.getTSDescriptor(id);
		long endTime = provider.getEndTime(tsDesc);
		// The model is refreshed only when the provider has data past the model's last update.
		// Otherwise it is returned exactly as stored.
		if(mdl.getLastTimeUpdated() < endTime) {
			long lastUpdate = mdl.getLastTimeUpdated();
			// A last update of -1 feeds the whole series. Otherwise only points after it are
			// fetched, e.g. lastUpdate 100 asks from 101. The end value -1 is passed to the
			// provider unchanged.
			ITimeseries ts = lastUpdate == -1 ? provider.getAllValuesForTS(tsDesc) : 
				provider.getTSValues(tsDesc, lastUpdate+1, -1);
			if (ts == null) {
				throw new PMException("Could not get time series values");
			}
			// The model is changed in place, so the caller gets the refreshed object even before
			// it is stored back.
			mdl.updateModel(ts);
			// The identifier can change with training (e.g. fitted parameters), so the model is
			// stored back under the id it was read from.
			updateModel(id, mdl);
		}
		return mdl;
	}

}
