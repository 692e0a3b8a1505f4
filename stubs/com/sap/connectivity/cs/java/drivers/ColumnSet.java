package com.sap.connectivity.cs.java.drivers;

import com.businessobjects.connectionserver.SQLType;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the host's API (not the host): the columns a fetch fills, each kept as the values
 * the driver added, in the order it added them.
 */
public class ColumnSet implements com.businessobjects.connectionserver.datasources.ddk.opendriver.ColumnSet {
	public final List<Object[]> items = new ArrayList<Object[]>();

	public void addItem(String name, SQLType sqlType, long precision, long displaySize, short scale,
			boolean nullable, boolean isUnsigned, short attribute1, boolean attribute2, short attribute3,
			String typeName, String remarks, String qualifier, String owner, String table) {
		items.add(new Object[] { name, sqlType, precision, displaySize, scale, nullable, isUnsigned, attribute1,
				attribute2, attribute3, typeName, remarks, qualifier, owner, table });
	}
}
