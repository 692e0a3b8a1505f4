package com.businessobjects.connectionserver.datasources.ddk.opendriver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the host's API (not the host): the qualifier (catalog) names a fetch fills.
 */
public class QualifierSet {
	public final List<String> items = new ArrayList<String>();

	public void addItem(String name) {
		items.add(name);
	}
}
