package com.sap.connectivity.cs.java.drivers;

import com.businessobjects.connectionserver.ColumnDescription;
import com.businessobjects.connectionserver.SQLType;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the host's API (not the host): the column descriptions a driver adds, handed back
 * in the same order.
 */
public class DescriptionSet implements com.businessobjects.connectionserver.datasources.ddk.DescriptionSet {
	public final List<ColumnDescription> items = new ArrayList<ColumnDescription>();
	private int next = 0;

	/** The drivers pass the three attributes after isUnsigned as 0, true, 0; they are not kept. */
	public void addItem(String name, SQLType sqlType, long precision, long displaySize, short scale,
			boolean nullable, boolean isUnsigned, short attribute1, boolean attribute2, short attribute3,
			String typeName) {
		items.add(new ColumnDescription(name, sqlType, precision, displaySize, scale, nullable, isUnsigned, typeName));
	}

	public int size() {
		return items.size();
	}

	public ColumnDescription nextDescription() {
		return next < items.size() ? items.get(next++) : null;
	}
}
