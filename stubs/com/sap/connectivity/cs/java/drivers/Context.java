package com.sap.connectivity.cs.java.drivers;

import com.businessobjects.connectionserver.PropertySet;
import com.businessobjects.connectionserver.datasources.ddk.ConnectionDefinition;
import com.businessobjects.connectionserver.datasources.ddk.DriverConfiguration;
import com.sap.connectivity.foundation.api.AuthenticationMode;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in of the host's API (not the host): what the host hands a driver for one connection: its
 * settings and SQL sentences, the session parameters, the user's credentials and the error
 * manager.
 */
public class Context implements com.businessobjects.connectionserver.datasources.ddk.Context {
	private final DriverConfiguration configuration;
	private final PropertySet properties;
	private final Map<String, Object> credentials = new HashMap<String, Object>();
	private final String networkLayer;
	private final String dataBase;
	private final ErrorManager errors = new ErrorManager();
	private final RssDriver rssDriver;

	/**
	 * The credentials are the values of the validated connection definition, AUTHENTICATION_MODE
	 * turned into an AuthenticationMode.
	 */
	public Context(DriverConfiguration configuration, PropertySet properties, ConnectionDefinition definition,
			String networkLayer, String dataBase) {
		this.configuration = configuration;
		this.properties = properties;
		this.networkLayer = networkLayer;
		this.dataBase = dataBase;
		this.rssDriver = new RssDriver(configuration);
		for (Map.Entry<String, ConnectionDefinition.Parameter> entry : definition.entrySet())
			credentials.put(entry.getKey(), entry.getValue().getValue());
		if (definition.containsKey("AUTHENTICATION_MODE"))
			credentials.put("AUTHENTICATION_MODE",
					AuthenticationMode.valueOf(definition.get("AUTHENTICATION_MODE").getValue()));
	}

	public DriverConfiguration getConfiguration() {
		return configuration;
	}

	public PropertySet Properties() {
		return properties;
	}

	public PropertySet getProperties() {
		return properties;
	}

	public ErrorManager Errors() {
		return errors;
	}

	public ErrorManager getErrors() {
		return errors;
	}

	public Map<String, Object> getCredentials() {
		return credentials;
	}

	public String getNetworkLayer() {
		return networkLayer;
	}

	public String getDataBase() {
		return dataBase;
	}

	public RssDriver getRssDriver() {
		return rssDriver;
	}
}
