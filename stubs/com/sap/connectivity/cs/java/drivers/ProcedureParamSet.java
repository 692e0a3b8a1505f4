package com.sap.connectivity.cs.java.drivers;

import com.businessobjects.connectionserver.Mode;
import com.businessobjects.connectionserver.SQLType;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the host's API (not the host): the parameters of a procedure a fetch fills, each
 * kept as the values the driver added, in the order it added them.
 */
public class ProcedureParamSet {
	public final List<Object[]> items = new ArrayList<Object[]>();

	public void addItem(String name, SQLType sqlType, Mode mode, long precision, long displaySize, short scale,
			boolean nullable, boolean isUnsigned, short attribute1, boolean attribute2, short attribute3,
			String typeName) {
		items.add(new Object[] { name, sqlType, mode, precision, displaySize, scale, nullable, isUnsigned,
				attribute1, attribute2, attribute3, typeName });
	}
}
