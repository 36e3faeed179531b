/*
 * Gathers a JDBC driver, URL, username and password, then opens and closes one java.sql.Connection
 * with them. The constructors take values directly, read one properties file, or call
 * findConnectionInfo, which walks environment variables and several properties files until all
 * four values are set; later sources overwrite fields that earlier ones set. Explicit constructor
 * arguments are applied after that lookup, so they win. connect() needs all four values: it loads
 * the driver class, closes any earlier connection and stores the new one for getConnection(). The
 * isConnected flag carries the state that connect() and disconnect() share.
 */
package com.ibm.research.time_series.forecasting.IO.jdbc;

import com.ibm.research.time_series.forecasting.IO.internal.IO;
import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.util.PMUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class JDBCConnectionUtility {
	private static String defaultPrefix = "PM".toLowerCase();
	public static final String JDBC_PROPERTIES_FILE_PROPERTY = PMUtilities.PM_PROPERTIES_FILE_PROPERTY;
	public static final String JDBC_PROPERTIES_FILE_ENV = "_JDBC_PROPERTIES";
	public static final String JDBC_DRIVERS_ENV = "_JDBC_DRIVERS";
	public static final String JDBC_USERNAME_ENV = "_JDBC_USERNAME";
	public static final String JDBC_PASSWORD_ENV = "_JDBC_PASSWORD";
	public static final String JDBC_URL_ENV = "_JDBC_URL";
	public static final String JDBC_PROTOCOL_ENV = "_JDBC_PROTOCOL";
	public static final String JDBC_HOST_ENV = "_JDBC_HOST";
	public static final String JDBC_PORT_ENV = "_JDBC_PORT";
	public static final String JDBC_DATABASE_ENV = "_JDBC_DATABASE";
	public static final String JDBC_DRIVERS_PROPERTY = "jdbc.drivers";
	public static final String JDBC_USERNAME_PROPERTY = "jdbc.username";
	public static final String JDBC_PASSWORD_PROPERTY = "jdbc.password";
	public static final String JDBC_URL_PROPERTY = "jdbc.url";
	public static final String JDBC_PROTOCOL_PROPERTY = "jdbc.protocol";
	public static final String JDBC_HOST_PROPERTY = "jdbc.host";
	public static final String JDBC_PORT_PROPERTY = "jdbc.port";
	public static final String JDBC_DATABASE_PROPERTY = "jdbc.database";
	public static final String DEFAULT_PROPERTIES_FILE = defaultPrefix
			+ ".properties";
	public static final String HOME_ENV = "PM_HOME";
	/**
	 * Pairs of an environment suffix followed by its property name; readEnvProperties relies on
	 * this alternating order and the even length.
	 */
	private static final String[] envToPropertyMappings = { JDBC_DRIVERS_ENV,
			JDBC_DRIVERS_PROPERTY, JDBC_USERNAME_ENV, JDBC_USERNAME_PROPERTY,
			JDBC_PASSWORD_ENV, JDBC_PASSWORD_PROPERTY, JDBC_URL_ENV,
			JDBC_URL_PROPERTY, JDBC_PROTOCOL_ENV, JDBC_PROTOCOL_PROPERTY,
			JDBC_HOST_ENV, JDBC_HOST_PROPERTY, JDBC_PORT_ENV,
			JDBC_PORT_PROPERTY, JDBC_DATABASE_ENV, JDBC_DATABASE_PROPERTY };

	public JDBCConnectionUtility() {
		this("PM");
	}

	/**
	 * Connection info given as parameters overrides the info found by
	 * looking, in order, at: 1. the environment 2. a properties file named
	 * in the environment 3. a properties file named in the system
	 * properties 4. the default properties file in the working directory
	 * 5. the default properties file in the lib directory under the home
	 * directory.
	 * 
	 * @param namespace
	 *            is the prefix of the environment variables and properties.
	 * @param driver
	 * @param url
	 * @param username
	 *            is the username to connect to the RDBMS.
	 * @param password
	 *            is the password for username.
	 */
	public JDBCConnectionUtility(String namespace, String driver, String url,
			String username, String password) {
		// Environment variables use the upper-cased namespace, while property keys use it as
		// given: namespace "pm" reads PM_JDBC_URL and looks up "pm.jdbc.url".
		findConnectionInfo(namespace.toUpperCase(), namespace);
		if (driver != null)
			this.driver = driver;
		else if (this.driver == null)
			this.driver = System.getProperty(JDBC_DRIVERS_PROPERTY);
		if (url != null)
			this.url = url;
		if (username != null)
			this.username = username;
		if (password != null)
			this.password = password;
		logConnectionInfo();
	}

	public JDBCConnectionUtility(String name) {
		// The environment prefix is fixed to "PM" and name only picks the property key prefix, so
		// name "orders" maps PM_JDBC_URL to the key "orders.jdbc.url".
		findConnectionInfo("PM", name);
		logConnectionInfo();
	}

	public JDBCConnectionUtility(String namespace, File propertiesFile) {
		loadConnectionInfo(namespace, propertiesFile);
		logConnectionInfo();
	}

	public JDBCConnectionUtility(String protocol, String host, int port,
			String db, String username, String password) {
		this(buildUrl(protocol, host, port, db), username, password);
	}

	public JDBCConnectionUtility(String driver, String protocol, String host,
			int port, String db, String username, String password) {
		this(driver, buildUrl(protocol, host, port, db), username, password);
	}

	public JDBCConnectionUtility(String driver, String url, String username,
			String password) {
		this("PM", driver, url, username, password);
	}

	public JDBCConnectionUtility(String url, String username, String password) {
		this(null, url, username, password);
	}

	public JDBCConnectionUtility(File propertiesFile) {
		this("PM", propertiesFile);
	}

	private void logConnectionInfo() {
		IO.logger
				.info("JDBC connection info...", "Driver=", driver, ", URL=",
						url, ", username=", username, ", password=(sorry)");
	}

	private static String buildUrl(String protocol, String host, int port,
			String db) {
		if (protocol != null && db != null) {
			if (host == null)
				return "jdbc" + ":" + protocol + ":" + db;
			else
				return "jdbc" + ":" + protocol + "://" + host + ":" + port
						+ "/" + db;
		} else
			return null;
	}

	/**
	 * Log the exception and all exceptions chained to it.
	 * 
	 * @param ex
	 *            is the SQL Exception
	 */
	public void logSQLException(SQLException ex) {
		IO.logger.severe("SQLException while connecting to RDBMS");
		// Walks the chain through getNextException so that each linked error is logged, not only
		// the first.
		while (ex != null) {
			IO.logger.severe("Message   :   " + ex.getMessage());
			IO.logger.severe("SQLState  :   " + ex.getSQLState());
			IO.logger.severe("ErrorCode :   " + ex.getErrorCode());
			ex.printStackTrace();
			ex = ex.getNextException();
		}
	}

	public void disconnect() throws SQLException {
		IO.logger.fine("Trying to disconnect from ", url);
		try {
			// Close is skipped when no connection was ever opened; the field keeps the closed
			// Connection object.
			if (connection != null)
				connection.close();
		} catch (SQLException e) {
			logSQLException(e);
			throw e;
		} finally {
			// Runs even when close fails, so a later connect() tries again instead of returning
			// early.
			isConnected = false;
		}
		IO.logger.fine("Disconnected from ", url);
	}

	public void connect() throws PMException, SQLException {
		// Returns at once on the flag alone; the existing connection is not checked.
		if (isConnected)
			return;
		if (!haveConnectionInfo()) {
			isConnected = false;
			throw new PMException("URL to JDBC connection is not set");
		}
		if (driver == null)
			throw new SQLException(
					"jdbc.drivers not available in system properties during connect operation");

		try {
			// A missing driver class is only logged; the attempt goes on, and
			// DriverManager.getConnection reports it if no driver accepts the url.
			Class.forName(driver);
		} catch (ClassNotFoundException e1) {
			IO.logger.severe("Problem loading jdbc driver '" + driver + "'\n",
					e1.getMessage());
		}

		// Calls close on any Connection kept from an earlier session before the field is replaced.
		disconnect();
		IO.logger.fine("Using JDBC driver: ", driver);
		IO.logger.fine("Trying to connect to ", url);
		try {
			// The jdbc.drivers system property points at this driver for the call and is restored
			// afterwards only if it had a previous value and getConnection returned normally.
			String saveDrivers = System.getProperty("jdbc.drivers");
			System.setProperty("jdbc.drivers", driver);
			connection = DriverManager.getConnection(url, username,
					password);
			
			if(saveDrivers != null) System.setProperty("jdbc.drivers", saveDrivers);

		} catch (SQLException e) {
			IO.logger.severe("Exception attempting to connect to url: ", url);
			logSQLException(e);
			// The chain was logged above; the new exception carries only the message and the error
			// code.
			throw new SQLException(e.getMessage() + " " + e.getErrorCode());
		}
		IO.logger.fine("Connected to ", url);
		// Set only after getConnection succeeds, so a failure leaves the object disconnected.
		isConnected = true;
	}

	public boolean isConnected() {
		return isConnected;
	}

	private boolean findConnectionInfo(String namespace, String arg) {
		// The key prefix ends in a dot unless it is empty: "orders" becomes "orders.", "orders."
		// is kept, and null becomes "" for unprefixed keys.
		String key = arg;
		if (key == null)
			key = "";
		else
		if (key.lastIndexOf('.') != key.length() - 1)
			key += ".";

		// Sources are tried in order, each only while one of the four values is still missing; a
		// source overwrites every field it supplies, so values can combine across sources.
		if (!haveConnectionInfo()) {
			Properties envProps = readEnvProperties(namespace, key,
					envToPropertyMappings);
			connectionInfoFromProperties(key, envProps);
		}

		String file;
		if (!haveConnectionInfo()
				&& (file = System.getenv(namespace + JDBC_PROPERTIES_FILE_ENV)) != null)
			loadConnectionInfo(key, new File(file));

		if (!haveConnectionInfo()
				&& (file = System.getProperties().getProperty(
						JDBC_PROPERTIES_FILE_PROPERTY)) != null)
			loadConnectionInfo(key, new File(file));

		if (!haveConnectionInfo())
			loadConnectionInfo(key, new File(DEFAULT_PROPERTIES_FILE));

		if (!haveConnectionInfo() && (file = System.getenv(HOME_ENV)) != null)
			loadConnectionInfo(key, new File(file + "/lib/"
					+ DEFAULT_PROPERTIES_FILE));

		// If the prefixed keys did not complete the info, the lookup runs once more with
		// unprefixed keys such as "jdbc.url"; passing a null arg stops the recursion.
		if (!haveConnectionInfo() && arg != null)
			findConnectionInfo(namespace, null);

		boolean haveInfo = haveConnectionInfo();
		if (!haveInfo)
			IO.logger.warning("Did not find JDBC properties");
		else
			IO.logger.fine("Using JDBC properties\n", "URL: ", url,
					", username: ", username, ", password: (i'll never tell)");

		return haveInfo;
	}

	/**
	 * Reads the environment variables named by the even entries of the
	 * mappings and stores their values under the property names that follow
	 * them.
	 */
	private static Properties readEnvProperties(String namespace, String pre,
			String[] envNoTouch) {
		Properties p = new Properties();
		// i steps by two on each pass. With namespace "PM" and pre "pm.", entry 0 reads
		// PM_JDBC_DRIVERS and entry 1 gives the key "pm.jdbc.drivers".
		int i = 0;
		while (i < envNoTouch.length) {
			String s;
			if ((s = System.getenv(namespace + envNoTouch[i++])) != null)
				p.put(pre + envNoTouch[i], s);
			i++;
		}
		return p;
	}

	protected boolean loadConnectionInfo(String pre, File f) {
		IO.logger.finer("Looking for JDBC properties in ", f);
		// A missing file, or one that fails to read, changes nothing; the result then only reports
		// whether the fields were already complete.
		if (f.exists())
			try {
				Properties properties = new Properties();
				FileInputStream in = new FileInputStream(f);
				properties.load(in);
				in.close();
				return connectionInfoFromProperties(pre, properties);
			} catch (IOException e) {
			}
		if (haveConnectionInfo()) {
			IO.logger.finer("Got a complete set of properties.");
			return true;
		} else {
			IO.logger.finer("Did not get complete set of properties.");
			return false;
		}
	}

	protected boolean haveConnectionInfo() {
		// All four values are required, the driver included, before connect() will try to connect.
		if (url == null || username == null || password == null
				|| driver == null)
			return false;
		return true;
	}

	protected boolean connectionInfoFromProperties(String arg,
			Properties properties) {

		String value = null;
		if ((value = properties.getProperty(arg + JDBC_DRIVERS_PROPERTY)) != null)
			driver = value;

		if ((value = properties.getProperty(arg + JDBC_USERNAME_PROPERTY)) != null)
			username = value;

		if ((value = properties.getProperty(arg + JDBC_PASSWORD_PROPERTY)) != null)
			password = value;

		// A full url property takes precedence; protocol, host, port and database are read only
		// when it is absent.
		if ((value = properties.getProperty(arg + JDBC_URL_PROPERTY)) != null)
			url = value;
		else {
			String protocol = properties
					.getProperty(arg + JDBC_PROTOCOL_PROPERTY);
			String host = properties.getProperty(arg + JDBC_HOST_PROPERTY);
			int port = 0;
			// Port is read only with a host; a host without a port builds no url, and a
			// non-numeric port makes Integer.valueOf throw NumberFormatException.
			String portValue = properties.getProperty(arg + JDBC_PORT_PROPERTY);
			if (host != null && portValue != null)
				port = Integer.valueOf(portValue);
			String db = properties.getProperty(arg + JDBC_DATABASE_PROPERTY);

			// A host without a port builds no URL; otherwise buildUrl decides, and a null result
			// leaves any earlier url in place.
			value = (host != null && portValue == null) ? null : buildUrl(protocol, host, port, db);
			if (value != null)
				url = value;
		}
		return haveConnectionInfo();
	}

	public Connection getConnection() {
		return connection;
	}

	/**
	 * Filled by the constructors and lookups and read by connect(); null means the value has not
	 * been found yet.
	 */
	protected String driver = null;
	protected String url = null;
	protected String username, password;
	/**
	 * True only between a successful connect() and the next disconnect().
	 */
	protected boolean isConnected = false;
	private Connection connection;
}
