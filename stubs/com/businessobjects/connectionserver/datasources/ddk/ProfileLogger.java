package com.businessobjects.connectionserver.datasources.ddk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the host's API (not the host): keeps the lines of a connection profile.
 */
public class ProfileLogger {
	public final List<String> lines = new ArrayList<String>();

	public void writeInformation(String information) {
		lines.add(information);
	}

	public void writeInformation(String name, String value) {
		lines.add(name + ": " + value);
	}
}
