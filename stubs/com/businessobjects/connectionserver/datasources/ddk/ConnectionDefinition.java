package com.businessobjects.connectionserver.datasources.ddk;

import java.util.LinkedHashMap;

/**
 * Stand-in of the host's API (not the host): the user's connection parameters by name.
 */
public class ConnectionDefinition extends LinkedHashMap<String, ConnectionDefinition.Parameter> {
	private static final long serialVersionUID = 1L;

	public static class Parameter {
		private final String value;

		public Parameter(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/** The type and category only matter to the host's own dialogs. */
	public void addParameter(String name, String value, String type, String category) {
		put(name, new Parameter(value));
	}
}
