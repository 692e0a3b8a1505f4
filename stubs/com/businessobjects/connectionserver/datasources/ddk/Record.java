package com.businessobjects.connectionserver.datasources.ddk;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the host's API (not the host): one fetched row; a NULL item is kept as null.
 */
public class Record {
	public final List<Object> items = new ArrayList<Object>();

	protected void add(Object value, boolean isNull) {
		items.add(isNull ? null : value);
	}

	public void addItem(String value, boolean isNull) {
		add(value, isNull);
	}

	public void addItem(byte[] value, boolean isNull) {
		add(value, isNull);
	}

	public void addItem(byte value, boolean isNull) {
		add(value, isNull);
	}

	public void addItem(short value, boolean isNull) {
		add(value, isNull);
	}

	public void addItem(int value, boolean isNull) {
		add(value, isNull);
	}

	public void addItem(long value, boolean isNull) {
		add(value, isNull);
	}

	public void addItem(float value, boolean isNull) {
		add(value, isNull);
	}

	public void addItem(double value, boolean isNull) {
		add(value, isNull);
	}

	public void addItem(BigDecimal value, boolean isNull) {
		add(value, isNull);
	}

	public void addItem(Date value, boolean isNull) {
		add(value, isNull);
	}

	public void addItem(Time value, boolean isNull) {
		add(value, isNull);
	}

	public void addItem(Timestamp value, boolean isNull) {
		add(value, isNull);
	}
}
