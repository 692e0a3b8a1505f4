package com.businessobjects.connectionserver.datasources.ddk;

import java.util.Map;

/**
 * Stand-in of the host's API (not the host): a driver's environment, which checks a connection
 * definition before the host connects.
 */
public interface DBEnvironment {
	String inquiry(String inType, Map<String, Object> inProperties) throws DDKException;

	void validate(ConnectionDefinition outDefinition) throws DDKException;
}
