package com.sap.connectivity.cs.java.drivers;

import com.businessobjects.connectionserver.datasources.ddk.Record;

/**
 * Stand-in of the host's API (not the host): a fetched row that also takes LOB items, kept as the
 * readers the driver hands over.
 */
public class InternalRecord extends Record {
	public void addItem(DBDBlob value, boolean isNull) {
		add(value, isNull);
	}

	public void addItem(DBDClob value, boolean isNull) {
		add(value, isNull);
	}
}
