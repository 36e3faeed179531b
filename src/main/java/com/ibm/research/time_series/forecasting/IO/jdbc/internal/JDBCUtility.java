/*
 * Static helpers that build SQL by string concatenation and run it through a JDBCStatementUtility.
 * They count rows, build OR-joined WHERE clauses, read one or two int columns into arrays, check
 * that IDs exist, and insert or delete link rows. Every array reader sizes its result with
 * getNumRows, which needs a scrollable result set, before iterating with next(). The low-level
 * readers throw SQLException, while the higher-level helpers log the failure and wrap it in
 * PMException.
 */
package com.ibm.research.time_series.forecasting.IO.jdbc.internal;

import com.ibm.research.time_series.forecasting.PMException;

import java.sql.ResultSet;
import java.sql.SQLException;

public  class JDBCUtility {

	/**
	 * Delegates with "*" as the column to count.
	 */
	public static int getRowCount(JDBCStatementUtility jdbc, String table) {
		return JDBCUtility.getRowCount(jdbc, table, "*");
	}
	
	/**
	 * Returns 0 for null arguments, for an empty result or for an SQL failure. Otherwise it
	 * returns the first value of the single count row.
	 */
	public static int getRowCount(JDBCStatementUtility jdbc, String table, String idx) {
		String query = "SELECT COUNT(DISTINCT(" + idx +")) FROM "+ table;
		int[] vals = null;
		if ((jdbc != null) && (table != null) && (idx != null)) {
			try {
				if((vals = JDBCUtility.getIntValuesFromSQLCol(jdbc, query)) == null) {
					return 0;
				}
			} catch (SQLException e) {
				jdbc.logSQLException(e);
				return 0;
			}
			return vals[0];
		}
		return 0;
	}
	
	/**
	 * Example: ids {3,7} with tn "P" and mid "id" give " WHERE (P.id = 3 OR P.id = 7)". A null or
	 * empty array gives "", so the caller's statement then covers every row.
	 */
	public static String whereIDs(int[] ids, String tn, String mid) {
		if(ids == null || ids.length == 0)
			return "";
		String retstr = " WHERE (";
		String prefix = "";
		if (tn == null) {
			prefix = mid;
		} else {
			prefix = tn + "." + mid;
		}
		
		for (int i = 0; i< ids.length; i++) {
			retstr += prefix +  " = " + ids[i];
			if ( (i+1) < ids.length) {
				retstr += " OR ";
			}
		}
		retstr += ")";
		return retstr;
	}

	/**
	 * Moves to the last row to read its row number, then rewinds to before the first row so
	 * callers can loop with next(). An empty result reports row 0. An SQLException leaves without
	 * being declared.
	 */
	public static int getNumRows(ResultSet rs) {
		try {
			if (rs == null) {
				return 0;
			}
			rs.last();
			int ret = rs.getRow();
			rs.beforeFirst();
			return ret;
		} catch(SQLException e) {
			// rethrown unchecked so callers can still catch the SQLException
			throw JDBCUtility.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * The unchecked cast to T lets a checked exception be thrown without a throws clause. Callers
	 * fix T as RuntimeException, so the compiler asks for no handling.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	
	/**
	 * Returns null, not an empty array, when the query yields no rows. The result set is closed
	 * only when there were rows.
	 */
	public static int[] getIntValuesFromSQLCol(JDBCStatementUtility sh, String sql) throws SQLException {
		int[] ret = null;
		try {
			ResultSet rs = sh.executeSelect(sql);
			int rows = JDBCUtility.getNumRows(rs);
			if (rows > 0) {
				ret = new int[rows];
				int i=0;
				while (rs.next()) {
					ret[i++] = rs.getInt(1);
				}
				rs.close();
			}
		} catch(SQLException e) {
			sh.logSQLException(e);
			throw e;
		}
		return ret;
	}

	public static int[][] getTwoColIDsFromSQL(JDBCStatementUtility sh, String sql) throws SQLException {
		int[][] ret = null;
		try {
			ResultSet rs = sh.executeSelect(sql);
			int rows = JDBCUtility.getNumRows(rs);
			if (rows > 0) {
				ret = new int[rows][2];
				int i=0;
				while (rs.next()) {
					ret[i][0] = rs.getInt(1);
					ret[i][1] = rs.getInt(2);
					i++;
				}
				rs.close();
			}
		} catch(SQLException e) {
			sh.logSQLException(e);
			throw e;
		}
		return ret;
	}

	/**
	 * A null array gives false and an empty one gives true. Otherwise it compares the number of
	 * matched rows with the number of IDs, so duplicate input IDs such as {1,1} against a table
	 * with one row for 1 give 1 < 2, which is false.
	 */
	public static boolean existEntitiesInDB(JDBCStatementUtility sh, int[] ids, 
												String table, String idName) throws PMException {
		// check for nulls and empty
		if (ids == null) {
			return false;
		} else if (ids.length == 0){
			return true;
		}
		
		StringBuilder sb = new StringBuilder("SELECT ");
		sb.append(idName);
		sb.append(" FROM ");
		sb.append(table);
		sb.append(" P ");
		sb.append(JDBCUtility.whereIDs(ids, "P", idName));
		String query = sb.toString();
		try {
			ResultSet rs = sh.executeSelect(query);
			int rows = JDBCUtility.getNumRows(rs);
			if (rows >= ids.length) {
				return true;
			} else {
				return false;
			}
		} catch (SQLException e) {
			sh.logSQLException(e);
			throw new PMException("Running arePolicyIDsStored() on the JDBC repository", e);
		}

	}
	
	/**
	 * Linked IDs are read before any delete, because the first delete removes the rows that record
	 * the link. Holding the lock on sh keeps callers that share it from interleaving these three
	 * statements. When no link rows are found, nothing is deleted.
	 */
	public static void deleteLinkage(JDBCStatementUtility sh, int[] ids, 
			String table, String idName, String table2, String idName2) throws PMException {
		synchronized(sh) {
			// Selects idName2 from table where idName matches one of ids.
			int[] linkageIDs = JDBCUtility.getLinkage(sh, table, idName2, idName, ids);
			if (linkageIDs != null) {
				JDBCUtility.deleteRows(sh, ids, table, idName);
				JDBCUtility.deleteRows(sh, linkageIDs, table2, idName2);
			}
		}
	}
	
	/**
	 * Example: table T, rhidx "a", rh {1,2}, lhidx "b" and lh 9 produce "INSERT INTO T(a, b)
	 * VALUES (1, 9), (2, 9)". An empty rh leaves the statement with no value tuples.
	 */
	public static void addLinkage(JDBCStatementUtility sh, String table, String rhidx, int[] rh, String lhidx, int lh) throws PMException {
		StringBuilder sb = new StringBuilder("INSERT INTO ");
		sb.append(table);
		sb.append("(");
		sb.append(rhidx);
		sb.append(", ");
		sb.append(lhidx);
		sb.append(") VALUES ");
		for (int i = 0; i < rh.length; i++) {
			if (i != 0) { sb.append(", "); }
			sb.append("("); 
			sb.append(rh[i]);
			sb.append(", ");
			sb.append(lh);
			sb.append(")");
		}

		try {
			sh.executeModification(sb.toString());
		} catch (SQLException e) {
			sh.logSQLException(e);
			throw new PMException("Running get deletes on the JDBC repository", e);
		}
	}

	
	/**
	 * A null or empty foosIds adds no WHERE clause, so idPrimary is returned for every row.
	 * Returns null when nothing matches.
	 */
	public static int[] getLinkage(JDBCStatementUtility sh, String table, String idPrimary, String idFoo, 
			int[] foosIds) throws PMException {
		int[] ret = null;
		StringBuilder sb = new StringBuilder("SELECT ");
		sb.append(idPrimary);
		sb.append(" FROM ");
		sb.append(table);
		sb.append(JDBCUtility.whereIDs(foosIds, null, idFoo));

		try {

			ResultSet rs = sh.executeSelect(sb.toString());
			if (rs != null) {
				int numrows = JDBCUtility.getNumRows(rs);
				if (numrows > 0) {
					ret = new int[numrows];
					int i = 0;
					while (rs.next()) {
						ret[i++] = rs.getInt(1);
					}
				}
				rs.close();
			}
		} catch (SQLException e) {
			sh.logSQLException(e);
			throw new PMException("Running get linkage on the JDBC repository", e);
		}
		return ret;
	}
	
	
	
	public static void deleteRows(JDBCStatementUtility sh, int[] ids, String table, 
									String idName) throws PMException {
		
		// whereIDs returns "" for null or empty ids, and the statement then deletes every row in
		// the table.
		String sql = "DELETE FROM  " + table + " " + JDBCUtility.whereIDs(ids, null, idName);
		try {
			sh.executeModification(sql);
		} catch (SQLException e) {
			sh.logSQLException(e);
			throw new PMException("Running remove() attributes on the JDBC repository", e);
		}
	}
	
	public static void clearTable(JDBCStatementUtility sh, String tableName) throws PMException {
		String sql = "DELETE FROM  " + tableName;
		try {
			sh.executeModification(sql);
		} catch (SQLException e) {
			sh.logSQLException(e);
			throw new PMException("Running remove() attributes on the JDBC repository", e);
		}
	}
	
	public static int[] getAllIDs(JDBCStatementUtility sh, String idx, String table) throws PMException {
		String sql = "SELECT " + idx + " FROM " + table;
		try {
			return JDBCUtility.getIntValuesFromSQLCol(sh, sql);
		} catch (SQLException e) {
			sh.logSQLException(e);
			throw new PMException("Selecting all IDs", e);
		}
	}

	public static int[][] getTwoColAllIDs(JDBCStatementUtility sh, String idx, String table) throws PMException {
		// getTwoColIDsFromSQL reads columns 1 and 2, so idx must name two comma-separated columns.
		String sql = "SELECT DISTINCT " + idx + " FROM " + table + " GROUP BY " + idx ;
		try {
			return JDBCUtility.getTwoColIDsFromSQL(sh, sql);
		} catch (SQLException e) {
			sh.logSQLException(e);
			throw new PMException("Selecting all IDs", e);
		}
	}
	
	
	public static int[] getIDsByColumnStringValue(JDBCStatementUtility sh, String table, String retcol, String col, String val) throws PMException {
		// quotes in the value are doubled so it stays a single SQL string literal
		String escaped = val == null ? null : val.replace("'", "''");
		String sql = "SELECT " + retcol + " FROM " + table + "  WHERE " + col + "  = '" + escaped + "'";
		try {
			return JDBCUtility.getIntValuesFromSQLCol(sh, sql);
		} catch (SQLException e) {
			sh.logSQLException(e);
			throw new PMException("Selecting ids by column value", e);
		}
	}
}
