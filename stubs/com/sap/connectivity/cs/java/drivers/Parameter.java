package com.sap.connectivity.cs.java.drivers;

import com.businessobjects.connectionserver.SQLType;

/**
 * Stand-in of the host's API (not the host): one statement parameter: its value (null for NULL),
 * the Java class of its values, and its SQL type (SQL_Default to let the JDBC driver choose).
 */
public class Parameter implements com.businessobjects.connectionserver.datasources.ddk.Parameter {
	private final Object object;
	private final Class<?> objectClass;
	private final SQLType sqlType;

	public Parameter(Object object, Class<?> objectClass, SQLType sqlType) {
		this.object = object;
		this.objectClass = objectClass;
		this.sqlType = sqlType;
	}

	public Object getObject() {
		return object;
	}

	public Class<?> getObjectClass() {
		return objectClass;
	}

	public SQLType getSQLType() {
		return sqlType;
	}

	public boolean isNull() {
		return object == null;
	}
}
