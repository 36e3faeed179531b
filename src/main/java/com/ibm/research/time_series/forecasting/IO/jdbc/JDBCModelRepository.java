package com.ibm.research.time_series.forecasting.IO.jdbc;

import com.ibm.research.time_series.forecasting.IO.IModelRepository;
import com.ibm.research.time_series.forecasting.IO.IRepositoryEntryID;
import com.ibm.research.time_series.forecasting.IO.jdbc.internal.JDBCRepositoryEntryID;
import com.ibm.research.time_series.forecasting.IO.jdbc.internal.JDBCStatementUtility;
import com.ibm.research.time_series.forecasting.IO.jdbc.internal.JDBCUtility;
import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.ITSDescriptor;
import com.ibm.research.time_series.forecasting.util.LibraryInitializer;
import com.ibm.research.time_series.forecasting.util.PMLogger;
import com.ibm.research.time_series.forecasting.util.Serialization;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import unnamed.ModelEntry;

/**
 * Implements a Model Repository using a JDBC back-end.
 * It assumes that the forecasting model table exists.
 */
public class JDBCModelRepository implements IModelRepository {
	private JDBCConnectionUtility connectionUtility = null;
	private JDBCStatementUtility statementUtility = new JDBCStatementUtility();

	private PreparedStatement selectStatement = null;

	/**
	 * Sentinel for "no model id"; it is returned for null input and checked after the insert.
	 */
	protected static final int UNINITIALIZED = -1;

	static {
		// Runs once when the class is loaded, before any repository is constructed.
		LibraryInitializer.Initialize();
	}

	/**
	 * Constructs a JDBC Model Repository with the default connection parameters.
	 */
	public JDBCModelRepository() {
		connectionUtility = new JDBCConnectionUtility();
	}

	/**
	 * Constructs a JDBC Model Repository specified by url with else the default
	 * parameters specific to this type of repository.
	 * 
	 * @param url URL of the JDBC data source.
	 */
	public JDBCModelRepository(String url) {
		connectionUtility = new JDBCConnectionUtility(url, null, null);
	}

	/**
	 * Constructs a JDBC Model Repository from the given connection parameters.
	 * 
	 * @param url      URL of the JDBC data source
	 * @param user     Username to login to this data source
	 * @param password Password to login to this data source
	 * @param schema   Schema from where the tables should be used (may be null)
	 */
	public JDBCModelRepository(String url, String user, String password, String schema) {
		connectionUtility = new JDBCConnectionUtility(url, user, password, schema);
	}

	/**
	 * Constructs a JDBC Model Repository specified by url, user, and password.
	 * 
	 * @param url      URL of the JDBC data source.
	 * @param user     Username to login to this JDBC data source.
	 * @param password Password to login to this JDBC data source.
	 */
	public JDBCModelRepository(String url, String user, String password) {
		this(null, url, user, password);
	}

	public JDBCModelRepository(String url, String user, String password, int port) {
		this(null, url, user, password);
	}

	/**
	 * Constructs a JDBC Model Repository from a file that specifies the connection
	 * information.
	 * 
	 * @param propFile file with the connection information
	 */
	public JDBCModelRepository(File propFile) {
		connectionUtility = new JDBCConnectionUtility(propFile);
	}

	/**
	 * Connect to the JDBC Model Repository
	 * 
	 * @throws PMException If a problem occurred connecting
	 */
	@Override
	public void connect() throws PMException {
		try {
			// Connecting the statement utility needs the open connection, so the order matters.
			// Holding the lock keeps other threads from using statements while the connection is
			// half set up.
			synchronized (connectionUtility) {
				connectionUtility.connect();
				statementUtility.connect(connectionUtility);
			}
		} catch (SQLException e) {
			throw new PMException("connecting to timeseries model repository", e);
		}
	}

	/**
	 * Disconnect from the JDBC data source
	 * 
	 * @throws PMException If disconnecting from the data source failed
	 */
	@Override
	public void disconnect() throws PMException {
		try {
			if (selectStatement != null) {
				selectStatement.close();
			}
			// Statements are released before the connection they belong to is closed.
			synchronized (connectionUtility) {
				statementUtility.disconnect();
				connectionUtility.disconnect();
			}
		} catch (SQLException e) {
			throw new PMException("Disconnecting from timeseries datastore", e);
		} finally {
			// Cleared even when close fails, so a later disconnect does not close it again.
			selectStatement = null;
		}
	}

	/**
	 * Test if a connection has been made to the underlying JDBC Model Repository.
	 * 
	 * @return True if a connection has been made to the JDBC Model Repository.
	 */
	@Override
	public boolean isConnected() {
		return connectionUtility.isConnected();
	}

	/**
	 * Gets the IDs of all the models stored in the repository.
	 */
	@Override
	public IRepositoryEntryID[] getAllModelIDs() throws PMException {
		int[] tsIds;

		if (!isConnected()) {
			connect();
		}

		synchronized (connectionUtility) {
			// Runs under the lock because loadAllModelIds uses the shared statementUtility.
			tsIds = loadAllModelIds(statementUtility);
		}
		// The raw table keys are wrapped as repository entry IDs in the same order.
		return JDBCRepositoryEntryID.convert(tsIds);
	}

	/**
	 * Gets the model with the specified ID.
	 * 
	 * @param id ID of the model to get.
	 * @return The model with the given id, or null if no model can be found.
	 */
	@Override
	public IForecastingModel getModel(IRepositoryEntryID id) throws PMException {
		int modelID = JDBCRepositoryEntryID.convert(id);
		// An id lookup matches at most one row by TSMODEL_ID. Only the model of the first entry is
		// returned.
		ModelEntry[] models = queryModelRecords(modelID, null, null, null, false);
		ModelEntry[] entries = models;
		if (entries == null || entries.length == 0) {
			return null;
		}

		IForecastingModel[] ret_models = new IForecastingModel[entries.length];
		for (int i = 0; i < entries.length; i++) {
			ret_models[i] = entries[i].model;
		}
		IForecastingModel[] entriesaux = ret_models;
		if (entriesaux == null)
			return null;
		else
			return entriesaux[0];
	}

	/**
	 * Gets the IDs of all models stored in the JDBC data source.
	 * 
	 * @param utility Statement utility used to connect to the JDBC data source
	 * @return The IDs of all models in the data source.
	 */
	private static int[] loadAllModelIds(JDBCStatementUtility utility) throws PMException {
		// The query returns IDs in whatever order the database yields.
		String modelIDQuery = "SELECT TSMODEL_ID FROM TSMODEL T";
		try {
			// get all model IDs from the database
			int[] ids = JDBCUtility.getIntValuesFromSQLCol(utility, modelIDQuery);
			return ids;
		} catch (SQLException e) {
			utility.logSQLException(e);
			throw new PMException("JDBCModelRepository: Failed in retrieving ID of all timeseries", e);
		}
	}

	/**
	 * Store a model represented as a Binary Large Object (BLOB) in the JDBC Model
	 * reporsitory. It uses a prepared statement to store the blob in the model
	 * table. No model with the same identifier may exist yet for the time series.
	 * 
	 * @param descriptor The time series descriptor associated with the model
	 * @param model      Model to store in this repository.
	 * @return The repository ID of the stored model
	 */
	@Override
	public IRepositoryEntryID putModel(ITSDescriptor descriptor, IForecastingModel model) throws PMException {
		int modelID = putModel2(descriptor, model);
		return JDBCRepositoryEntryID.convert(modelID);
	}

	public int putModel2(ITSDescriptor descriptor, IForecastingModel model) throws PMException {

		// A null descriptor or model returns UNINITIALIZED without touching the database.
		if (descriptor == null || model == null) {
			return UNINITIALIZED;
		}

		if (!isConnected()) {
			connect();
		}
		// Verify that the model identifier isn't already present
		IRepositoryEntryID existingModel = model.getModelIdentifier() == null ? null
				: getModel(descriptor, model.getModelIdentifier());
		if (existingModel != null) {
			throw new PMException("Model with identifier " + model.getModelIdentifier()
					+ " already exists for time series " + descriptor.toString());
		}

		// Insert into the time series model table
		int modelId = UNINITIALIZED;
		// All statement use goes through the shared statementUtility, so each query and update
		// holds the connectionUtility lock.
		synchronized (connectionUtility) {
			try {
				String modelInsertStatement = "INSERT INTO TSMODEL (" + "TSMODEL_ID, TS_SOURCE_NAME, "
						+ "TS_NAME, MODEL_NAME, INITIAL_UPDATE_TIME, " + "LAST_UPDATE_TIME, TIME_UNITS, "
						+ "MODEL_BLOB, TSDESC_BLOB) VALUES (" + "DEFAULT, ?, ?, ?, ?, ?, ?, ?, ?)";
				PreparedStatement statement = statementUtility.getPreparedInsertStatement(modelInsertStatement);

				statement.setString(1, descriptor.getDataSourceName());
				statement.setString(2, descriptor.getName());
				if (model.getModelIdentifier() != null) {
					statement.setString(3, model.getModelIdentifier());
				} else {
					statement.setString(3, "unknown");
				}
				statement.setLong(4, model.getInitialTimeUpdated());
				statement.setLong(5, model.getLastTimeUpdated());
				statement.setString(6, model.getTimeUnits().toString());
				// The model and descriptor are stored as serialized arrays. queryModelRecords
				// expects the object at element 0 when it reads them back.
				byte[] modelBytes = Serialization.serializeObjectArray(model);
				statement.setBytes(7, modelBytes);
				byte[] tsDescriptorBytes = Serialization.serializeObjectArray(descriptor);
				statement.setBytes(8, tsDescriptorBytes);
				statement.executeUpdate();

				// Get the generated key, that is the table_id
				modelId = statementUtility.getGeneratedKey(statement);

				// UNINITIALIZED here means no generated key was returned for the insert.
				if (modelId == UNINITIALIZED) {
					throw new PMException("Error getting generated key for model - possible threading problem");
				}
			} catch (SQLException e) {
				throw new PMException("Storing a model in to the repository", e);
			} catch (IOException e) {
				throw new PMException("Serializing model object to the repository", e);
			}
		}
		return modelId;
	}

	/**
	 * Update a model in the repository. If there are any model attributes that have
	 * changed then this update will also update those fields. One can update the
	 * attribute fields and the blob itself
	 * 
	 * @param id    Repository id of this model (previously used to store)
	 * @param model Instance of the model object to update (there should already
	 *              exist one for this id)
	 * @return Always true; failures are reported by a PMException
	 */
	@Override
	public boolean updateModel(IRepositoryEntryID id, IForecastingModel model) throws PMException {

		int modelId = JDBCRepositoryEntryID.convert(id);

		if (!isConnected()) {
			connect();
		}

		// Update the row in the time series model table.
		synchronized (connectionUtility) {
			try {
				// Only the model name, times, units and model blob are rewritten. Source name,
				// series name and the descriptor blob keep their stored values, and the row is
				// matched on TSMODEL_ID.
				String modelInsertStatement = "UPDATE TSMODEL SET " + "MODEL_NAME=?, INITIAL_UPDATE_TIME=?, "
						+ "LAST_UPDATE_TIME=?, TIME_UNITS=?, " + "MODEL_BLOB=? "
						+ " WHERE TSMODEL_ID=?";
				PreparedStatement statement = statementUtility.getPreparedInsertStatement(modelInsertStatement);
				statement.setString(1, model.getModelIdentifier());
				statement.setLong(2, model.getInitialTimeUpdated());
				statement.setLong(3, model.getLastTimeUpdated());
				statement.setString(4, model.getTimeUnits().toString());
				byte[] modelBytes = Serialization.serializeObjectArray(model);
				statement.setBytes(5, modelBytes);
				statement.setInt(6, modelId);
				statement.executeUpdate();
			} catch (SQLException e) {
				throw new PMException("Storing a model in to the repository", e);
			} catch (IOException e) {
				throw new PMException("Serializing model object to the repository", e);
			}
		}
		return true;
	}

	/**
	 * Gets a count of all models stored in the JDBC data source.
	 */
	@Override
	public int getModelCount() throws PMException {

		if (!isConnected()) {
			connect();
		}

		int modelCount;
		synchronized (connectionUtility) {
			// The count runs under the lock like every other statement that uses statementUtility.
			modelCount = JDBCUtility.getRowCount(statementUtility, "TSMODEL", "TSMODEL_ID");
		}
		return modelCount;
	}

	/**
	 * get the last time that this model was updated
	 * 
	 * @param id IRepositoryEntryID for the model
	 * @return Long representing the last time that this model was updated
	 */
	public long getLastModelUpdateTime(IRepositoryEntryID id) throws PMException {

		// validate input
		if (id == null) {
			PMLogger.logger.severe(
					"getLastModelUpdateTime(): insufficient parameters to retrieve last update time for model from repository");
			return -1l;
		}
		int modelId = JDBCRepositoryEntryID.convert(id);

		// modelId is an int converted from the entry id, so only digits are concatenated into the
		// SQL.
		String tsaLastUpdateTime = "SELECT LAST_UPDATE_TIME FROM TSMODEL WHERE TSMODEL_ID = " + modelId;
		if (!isConnected()) {
			connect();
		}

		synchronized (connectionUtility) {
			try {
				// returns the last update time for this model, or -1 if the model could not be
				// found
				ResultSet rs = statementUtility.executeSelect(tsaLastUpdateTime);
				long[] lastUpdateTimeArray;
				try {
					lastUpdateTimeArray = rs.next() ? new long[] { rs.getLong(1) } : null;
				} finally {
					rs.close();
				}
				// A null result means no row has this id, and it is reported as -1.
				if (lastUpdateTimeArray == null) {
					return -1;
				} else {
					return lastUpdateTimeArray[0];
				}
			} catch (SQLException e) {
				statementUtility.logSQLException(e);
				throw new PMException("JDBCModelRepository: Failed in retrieving last update time of model from the repository", e);
			}
		}
	}

	/**
	 * Gets the ID of the model for the specified time series descriptor and model
	 * identifier. Returns null if no model can be found.
	 * 
	 * @param tseries The time series descriptor for the time series timeSeries
	 * @param mid     The model identifier
	 * @return The ID of the model stored in the repository, or null if no model
	 *         exists.
	 */
	@Override
	public IRepositoryEntryID getModel(ITSDescriptor tseries, String mid) throws PMException {

		// validate input
		if (tseries == null) {
			throw new PMException("insufficient parameters to retrieve model from repository");
		}

		return getModel(tseries.getDataSourceName(), tseries.getName(), mid);
	}

	@Override
	public IRepositoryEntryID getModel(String datasource, String tsname, String mid) throws PMException {
		// validate input
		if ((datasource == null) || (tsname == null) || (mid == null)) {
			throw new PMException("insufficient parameters to retrieve model from repository");
		}

		// The id argument is ignored here because the model name is given, so the lookup goes by
		// names.
		IRepositoryEntryID[] entries = toEntryIDs(queryModelRecords(-1, datasource, tsname, mid, false));
		if (entries == null) {
			return null;
		}
		// A non-null result holds at least one entry, so any length other than 1 means the same
		// model name is stored more than once for the series.
		if (entries.length != 1) {
			throw new PMException("More than one model with name " + mid + " for time series " + datasource + ", " + tsname);
		}
		return entries[0];
	}

	@Override
	public IRepositoryEntryID[] getModels(ITSDescriptor tseries) throws PMException {

		// validate input
		if (tseries == null) {
			throw new PMException("insufficient parameters to retrieve model from repository");
		}
		// Without a model name this returns every model for the series, or null if there are none.
		return toEntryIDs(queryModelRecords(-1, tseries.getDataSourceName(), tseries.getName(), null, false));
	}

	private static IRepositoryEntryID[] toEntryIDs(ModelEntry[] entries) {
		// Both null and empty input become null, so callers test only for null.
		if (entries == null || entries.length == 0) {
			return null;
		}

		IRepositoryEntryID[] modelArray = new IRepositoryEntryID[entries.length];
		for (int i = 0; i < entries.length; i++) {
			modelArray[i] = entries[i].entryId;
		}

		return modelArray;
	}

	/**
	 * Reads the model rows selected by model ID (when no names are given) or by
	 * names; reads all rows when getDescriptor is set. Returns null if no row
	 * matches.
	 */
	private ModelEntry[] queryModelRecords(int modelIdToGet, String dataSourceName, String pattern, 
			String modelName, boolean getDescriptor) throws PMException {
		String getModelSql = "SELECT TSMODEL_ID, INITIAL_UPDATE_TIME, " + "LAST_UPDATE_TIME, TIME_UNITS, MODEL_BLOB, TSDESC_BLOB "
				+ "FROM TSMODEL";
		boolean ignoreNames = getDescriptor;
		// The flags pick the WHERE clause. When getDescriptor is set, every row is read and the id
		// and names are ignored. With no series name and no model name, the lookup is by
		// TSMODEL_ID. A series name adds the source and series filter, and a model name adds a
		// MODEL_NAME filter on top of whichever clause came before.
		boolean byModel = !ignoreNames && pattern == null && modelName == null;
		boolean byNames = !ignoreNames && pattern != null;
		boolean byAlgorithm = !ignoreNames && modelName != null;

		if (getDescriptor) {
			// we only want to read descriptor information
		} else if (byModel) {
			// Unique key to row
			getModelSql = getModelSql + " WHERE TSMODEL_ID = ? ";
		} else if (byNames) {
			// request by data source and time series name
			getModelSql = getModelSql + " WHERE TS_SOURCE_NAME = ? AND TS_NAME = ? ";
		}

		if (byAlgorithm) {
			// MODEL_NAME may be the only filter or may follow the name filter. For example,
			// getModel(ds, ts, mid) builds "WHERE TS_SOURCE_NAME = ? AND TS_NAME = ? AND
			// MODEL_NAME = ?".
			if (!(getModelSql.contains("WHERE"))) {
				getModelSql = getModelSql + " WHERE ";
			} else {
				getModelSql = getModelSql + " AND ";
			}

			getModelSql = getModelSql + "MODEL_NAME = ? ";
		}

		if (!isConnected()) {
			connect();
		}

		ArrayList<ModelEntry> ret = new ArrayList<>();

		synchronized (connectionUtility) {

			PreparedStatement selectStatement;
			try {
				selectStatement = statementUtility.getPreparedSelectStatement(getModelSql);
			} catch (SQLException e) {
				throw new PMException("getModel() : failed SELECT statement for Model Repository", e);
			}
			// Execute the statement
			ResultSet selectResults = null;
			boolean readAll = false;

			try {
				// Parameters must be bound in the same order the clauses were appended: source,
				// then series name, then model name. With no series name, the model name lands at
				// index 1.
				int index = 1;
				if (byModel) {
					selectStatement.setInt(1, modelIdToGet);
				} else {
					if (byNames) {
						selectStatement.setString(index++, dataSourceName);
						selectStatement.setString(index++, pattern);
					}
					if (byAlgorithm) {
						// add in the algorithm param
						selectStatement.setString(index, modelName);
					}
				}

				selectResults = selectStatement.executeQuery();

				while (selectResults.next()) {
					int entryid = selectResults.getInt(1);

					Blob tempBlob = selectResults.getBlob(5);
					// Blob positions start at 1, so this reads the whole blob from its first byte.
					byte[] modelBytes = tempBlob.getBytes(1, (int) tempBlob.length());
					Serializable[] modelobj = Serialization.deserializeObjectArray(modelBytes);

					Blob tempBlob2 = selectResults.getBlob(6);
					byte[] tsDescBytes = tempBlob2.getBytes(1, (int) tempBlob2.length());
					Serializable[] tsDescObj = Serialization.deserializeObjectArray(tsDescBytes);

					// A row is kept only if both blobs deserialize to arrays whose first element
					// has the expected type. Other rows are dropped without error, so the result
					// can be shorter than the number of matching rows.
					if ((modelobj != null) && (modelobj.length > 0) && (modelobj[0] instanceof IForecastingModel)
							&& (tsDescObj != null) && (tsDescObj.length > 0) && (tsDescObj[0] instanceof ITSDescriptor)) {
						ret.add(new ModelEntry(entryid, (ITSDescriptor) tsDescObj[0], (IForecastingModel) modelobj[0]));
					}
				}
				readAll = true;
			} catch (SQLException e) {
				throw new PMException("Failed SELECT statement for Model Repository", e);
			} catch (IOException e) {
				throw new PMException("Failed blob deserialization", e);
			} catch (ClassNotFoundException e) {
				throw new PMException("Failed blob deserialization", e);
			} finally {
				// Always make sure result sets are closed
				if (selectResults != null) {
					try {
						selectResults.close();
					} catch (SQLException e) {
						// An exception already propagating from the try block is kept; the close
						// failure is only logged in that case.
						if (readAll) {
							throw new PMException("JDBCModelRepository: cannot close() ResultSet", e);
						}
						statementUtility.logSQLException(e);
					}
				}
			}
		}
		// No matching row gives null rather than an empty array, and every caller checks for null.
		if (ret.size() == 0)
			return null;

		ModelEntry[] ret_arr = new ModelEntry[ret.size()];
		ret.toArray(ret_arr);
		return ret_arr;
	}

	/**
	 * Clears the repository of all models.
	 */
	@Override
	public void clear() throws PMException {
		if (!isConnected()) {
			connect();
		}
		synchronized (connectionUtility) {
			JDBCUtility.clearTable(statementUtility, "TSMODEL");
		}
	}

	@Override
	public ITSDescriptor[] getAllModeledTS() throws PMException {
		// This reads and deserializes every row, including the model blobs, just to collect the
		// descriptors.
		ModelEntry[] entries = queryModelRecords(-1, null, null, null, true);
		ModelEntry[] temp = entries;
		if (temp == null || temp.length == 0) {
			return null;
		}
		ITSDescriptor[] ret = new ITSDescriptor[temp.length];

		for (int i = 0; i < temp.length; i++) {
			ret[i] = temp[i].descriptor;
		}
		return ret;
	}

	@Override
	public ITSDescriptor getTSDescriptor(IRepositoryEntryID id) throws PMException {
		int entryId = JDBCRepositoryEntryID.convert(id);
		// This goes through the same TSMODEL_ID lookup as getModel. The stored descriptor is
		// returned, not the model.
		ModelEntry[] entry = queryModelRecords(entryId, null, null, null, false);
		if (entry == null) {
			return null;
		}

		return entry[0].descriptor;
	}
}
