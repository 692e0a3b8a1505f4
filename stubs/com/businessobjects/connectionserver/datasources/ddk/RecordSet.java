package com.businessobjects.connectionserver.datasources.ddk;

import com.sap.connectivity.cs.java.drivers.InternalRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the host's API (not the host): the rows a fetch fills, in order.
 */
public class RecordSet {
	public final List<Record> records = new ArrayList<Record>();

	public Record nextRecord() {
		Record record = new InternalRecord();
		records.add(record);
		return record;
	}
}
