package com.sap.connectivity.cs.java.drivers;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the host's API (not the host): the procedures a fetch fills, each as qualifier,
 * owner, name, type and remarks.
 */
public class ProcedureSet {
	public final List<String[]> items = new ArrayList<String[]>();

	public void addItem(String qualifier, String owner, String name, String type, String remarks) {
		items.add(new String[] { qualifier, owner, name, type, remarks });
	}
}
