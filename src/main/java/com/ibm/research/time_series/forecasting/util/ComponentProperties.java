package com.ibm.research.time_series.forecasting.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Properties of a component, read from a properties file. Each component has a prefix (e.g.
 * "pm") that names its environment variables and the system property that locate the file.
 * The file is looked for, in order, in the path set with {@link #setPropertyFilePath(String)},
 * the system property &lt;prefix&gt;.properties.file, the environment variable
 * &lt;PREFIX&gt;_PROPERTIES, ./&lt;prefix&gt;.properties and $&lt;PREFIX&gt;_HOME/lib/&lt;prefix&gt;.properties.
 * A system property of the same name overrides a value from the file.
 */
public class ComponentProperties {

	private final String prefix;
	private String propertyFilePath = null;
	private File propertyFile = null;
	private Properties properties = null;

	public ComponentProperties(String prefix) {
		this.prefix = prefix;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getHomeEnvVarName() {
		return prefix.toUpperCase() + "_HOME";
	}

	public String getFileEnvVarName() {
		return prefix.toUpperCase() + "_PROPERTIES";
	}

	public String getFileSystemPropertyName() {
		return prefix + ".properties.file";
	}

	/**
	 * Sets the properties file to read; the properties are read again on next access.
	 */
	public synchronized void setPropertyFilePath(String propertyFilePath) {
		this.propertyFilePath = propertyFilePath;
		this.properties = null;
		this.propertyFile = null;
	}

	/**
	 * @return the properties file in use, or null if none was found
	 */
	public synchronized File getPropertyFile() {
		load();
		return propertyFile;
	}

	private File findPropertyFile() {
		String name = prefix + ".properties";
		String[] candidates = { propertyFilePath, System.getProperty(getFileSystemPropertyName()),
				System.getenv(getFileEnvVarName()), name,
				System.getenv(getHomeEnvVarName()) == null ? null
						: System.getenv(getHomeEnvVarName()) + File.separator + "lib" + File.separator + name };
		for (String path : candidates) {
			if (path != null) {
				File f = new File(path);
				if (f.isFile())
					return f;
			}
		}
		return null;
	}

	private void load() {
		if (properties != null)
			return;
		properties = new Properties();
		propertyFile = findPropertyFile();
		if (propertyFile != null) {
			try (InputStream in = new FileInputStream(propertyFile)) {
				properties.load(in);
			} catch (IOException e) {
				System.err.println("Could not read properties file " + propertyFile + ": " + e.getMessage());
			}
		}
	}

	/**
	 * @return the value of the property, or null if not set
	 */
	public synchronized String getProperty(String name) {
		String value = System.getProperty(name);
		if (value != null)
			return value.trim();
		load();
		value = properties.getProperty(name);
		return value == null ? null : value.trim();
	}

	public String getProperty(String name, String defaultValue) {
		String value = getProperty(name);
		return value == null ? defaultValue : value;
	}

	public int getProperty(String name, int defaultValue) {
		String value = getProperty(name);
		if (value == null)
			return defaultValue;
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public boolean getProperty(String name, boolean defaultValue) {
		String value = getProperty(name);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	/**
	 * Property named by the class name and the name, e.g. a.b.C.name.
	 */
	public String getProperty(Class<?> type, String name) {
		return getProperty(type.getName() + "." + name);
	}

	public int getProperty(Class<?> type, String name, int defaultValue) {
		return getProperty(type.getName() + "." + name, defaultValue);
	}
}
