package com.businessobjects.connectionserver.datasources.ddk;

import com.sap.connectivity.foundation.api.CSException;
import com.sap.connectivity.foundation.api.ErrorID;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in of the host's API (not the host): a driver's settings, read from a properties file in
 * XML form. A setting made of several values ("URL Format" per authentication mode, "Driver
 * Properties") is written as one entry per value, named "setting.name".
 */
public class DriverConfiguration {
	public final Properties settings;

	public DriverConfiguration(Properties settings) {
		this.settings = settings;
	}

	/** Reads the settings from a class path resource of that name, or else from that file. */
	public static DriverConfiguration load(String name) throws CSException {
		Properties settings = new Properties();
		InputStream in = DriverConfiguration.class.getClassLoader().getResourceAsStream(name);
		try {
			settings.loadFromXML(in != null ? in : new FileInputStream(name));
		} catch (IOException e) {
			throw new CSException(ErrorID.E_UNKNOWN_ITEM, "settings " + name, e);
		}
		return new DriverConfiguration(settings);
	}

	public String getString(String name) {
		return settings.getProperty(name);
	}

	/** Null when the setting is not there. */
	public Boolean getBoolean(String name) {
		String value = getString(name);
		return value == null ? null : Boolean.valueOf(value);
	}

	public Integer getInteger(String name) {
		String value = getString(name);
		return value == null ? null : Integer.valueOf(value);
	}

	/** The setting's text, or the values written as "name.key" gathered by key, or null. */
	public Object getObject(String name) {
		if (settings.containsKey(name))
			return getString(name);
		Properties values = new Properties();
		for (String key : settings.stringPropertyNames())
			if (key.startsWith(name + "."))
				values.setProperty(key.substring(name.length() + 1), settings.getProperty(key));
		return values.isEmpty() ? null : values;
	}
}
