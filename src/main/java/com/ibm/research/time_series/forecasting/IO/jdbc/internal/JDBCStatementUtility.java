/*
 * Holds one JDBC connection, one general Statement, and a cache of PreparedStatements keyed by
 * their SQL text. connect must run first, because the execute and getPrepared methods use the
 * connection and statement it stores. disconnect closes the statement, the connection and every
 * cached statement, then nulls the fields so a later connect starts fresh. SQL failures are logged
 * through logSQLException and then rethrown to the caller.
 */
package com.ibm.research.time_series.forecasting.IO.jdbc.internal;

import com.ibm.research.time_series.forecasting.IO.internal.IO;
import com.ibm.research.time_series.forecasting.IO.jdbc.JDBCConnectionUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class JDBCStatementUtility {


	/**
	 * Set by connect and reset to null by disconnect, even when a close fails.
	 */
	private Connection connection;
	private Statement statement;
	/**
	 * Keyed by the exact SQL string. The cached statements belong to the current connection and
	 * are closed and cleared on disconnect.
	 */
	private Map<String, PreparedStatement> statementCache;

	public JDBCStatementUtility() {
		this.statementCache = new HashMap<String, PreparedStatement>();
	}
	
	/**
	 * Defaults to a scrollable statement because JDBCUtility.getNumRows calls last() and
	 * beforeFirst(), which a forward-only result set does not allow.
	 */
	public void connect(JDBCConnectionUtility h) throws SQLException {
		this.connect(h, true);
	}
	
	public void connect(JDBCConnectionUtility h, boolean scrollable) throws SQLException {
		
		this.connection = h.getConnection();

		if (!scrollable) {
			this.statement = this.connection.createStatement(ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY);
		} else {
			this.statement = this.connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
		}
	}

	public void disconnect() throws SQLException {
		try {
			if (this.statement != null) {
				this.statement.close();
			}
			if (this.connection != null) {
				this.connection.close();
			}
			// A failed close of one cached statement is ignored, so the loop still closes the
			// rest.
			for (Statement s : this.statementCache.values()) {
				try {
					s.close();
				} catch (SQLException sqle) {
					// that's OK, ignore...
				}
			}
			this.statementCache.clear();
		} catch (SQLException e) {
			this.logSQLException(e);
			throw e;
		} finally {
			this.statement = null;
			this.connection = null;
		}
	}

	public int executeModification(String sql) throws SQLException {
		int res = 0;
		// All plain SQL runs on the one shared statement. Executing again closes any ResultSet
		// that executeSelect returned earlier, because a JDBC Statement keeps only one open
		// ResultSet.
		Statement s = this.statement;
		IO.logger.finest("Executing: ",sql);
		try {
			res = s.executeUpdate(sql);
		} catch (SQLException e) {
			this.logSQLException(e);
			throw e;
		}
		IO.logger.finest("Statement returned : ", res);
		return res;
	}

	public ResultSet executeSelect(String sql) throws SQLException {
		
		 IO.logger.finest("Executing SQL: ", sql);
		
		ResultSet ret = null;
		try {
			// The returned ResultSet stays valid only until the next executeSelect or
			// executeModification call.
			ret = this.statement.executeQuery(sql);
		} catch (SQLException e) {
			this.logSQLException(e);
			throw e;
		}
		IO.logger.finest("Results are: ", ret);
		return ret;
	}

	
	/**
	 * Returns the int in the first column of the first generated-key row, or -1 when there is
	 * none. The key result set is closed in every case.
	 */
	public int getGeneratedKey(Statement s) throws SQLException {
		int ret = -1;
		ResultSet rs = s.getGeneratedKeys();
		try {
			if (rs == null || !rs.next()) {
				IO.logger.warning("could not retrieve any key");
			} else {
				ret = rs.getInt(1);
			}
	
		} catch (SQLException e) {
			this.logSQLException(e);
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		return ret;
	}

	public PreparedStatement getPreparedInsertStatement(String insertStatement) throws SQLException {
		// RETURN_GENERATED_KEYS lets getGeneratedKey read the new row's key after execution. The
		// trailing 0 is ignored because scroll is false.
		return this.getCachedStatement(insertStatement, false,
				Statement.RETURN_GENERATED_KEYS, 0);
	}
	
	public PreparedStatement getPreparedSelectStatement(String insertStatement) throws SQLException {
		return this.getCachedStatement(insertStatement, true,
				ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	}
	
	public PreparedStatement getPreparedUpdateStatement(String insertStatement) throws SQLException {
		return this.getCachedStatement(insertStatement, true,
				ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	}

	/**
	 * The lookup uses only the SQL text, so the type flags apply only the first time a string is
	 * prepared. Later calls, even through a different getter, get that same object back, with
	 * whatever parameters were last set on it.
	 */
	private PreparedStatement getCachedStatement(String statement,
			boolean scroll, int scrollOrGen, int concurrentOrGen) throws SQLException {

		PreparedStatement ps;
		if ((ps = this.statementCache.get(statement)) == null) {
			try {
				if (scroll) {
					ps = this.connection.prepareStatement(statement,
							scrollOrGen, concurrentOrGen);
				} else {
					ps = this.connection.prepareStatement(statement,
							scrollOrGen);
				}
				this.statementCache.put(statement, ps);
			} catch (SQLException e) {
				this.logSQLException(e);
				throw e;
			}
		}
		return ps;
	}

	/**
	 * Walks the getNextException chain and logs the message, SQL state and error code of each
	 * linked exception.
	 */
	public void logSQLException(SQLException e)  {
		
			IO.logger.severe("SQLException while connecting to RDBMS");
			while (e != null) {
				
				IO.logger.severe("Message   :   " + e.getMessage());
				IO.logger.severe("SQLState  :   " + e.getSQLState());
				IO.logger.severe("ErrorCode :   " + e.getErrorCode());
				e.printStackTrace();

				e = e.getNextException();
			}
	}
}
