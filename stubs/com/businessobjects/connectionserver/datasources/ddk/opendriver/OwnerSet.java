package com.businessobjects.connectionserver.datasources.ddk.opendriver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the host's API (not the host): the owner (schema) names a fetch fills.
 */
public class OwnerSet {
	public final List<String> items = new ArrayList<String>();

	public void addItem(String name) {
		items.add(name);
	}
}
