package unnamed;

import com.ibm.research.time_series.forecasting.IO.IRepositoryEntryID;
import com.ibm.research.time_series.forecasting.IO.jdbc.internal.JDBCRepositoryEntryID;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.ITSDescriptor;

/**
 * Container for an IForecastingModel and its TS descriptor
 * individual time series.
 */
public final class ModelEntry {

	public IRepositoryEntryID entryId;
	
	public ITSDescriptor descriptor;
	
	public IForecastingModel model;

	/**
	 * Create a new entry from the model itself and the descriptor of the
	 * time series on which the model was trained.
	 * 
	 * @param descriptor The TS descriptor this model was trained with
	 * @param model The trained model
	 */
	public ModelEntry(final int entryId, ITSDescriptor descriptor, IForecastingModel model) {
		super();
		// The int id becomes an IRepositoryEntryID through JDBCRepositoryEntryID.convert.
		// descriptor and model are stored as passed, with no null check.
		this.entryId = JDBCRepositoryEntryID.convert(entryId);
		this.descriptor = descriptor;
		this.model = model;
	}
	
}
