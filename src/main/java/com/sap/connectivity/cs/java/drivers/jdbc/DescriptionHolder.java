/*
 * Holds one column's type description as public mutable fields: the JDBC type code, type name,
 * default SQL type, signedness, size and decimal digits, plus a display size that only the second
 * constructor sets.
 */
package com.sap.connectivity.cs.java.drivers.jdbc;

import com.businessobjects.connectionserver.SQLType;

public class DescriptionHolder
{
	public int jdbcType;
	public long displaySize;
	public boolean isUnsigned;
	public long columnSize;
	public short decimalDigits;
	public String typeName;
	public SQLType sqlType = null;

	public DescriptionHolder(int jdbcType, String typeName, SQLType defaultType, boolean isUnsigned, long columnSize, short decimalDigits)
	{
		this.jdbcType = jdbcType;
		this.typeName = typeName;
		sqlType = defaultType;
		this.isUnsigned = isUnsigned;
		this.columnSize = columnSize;
		this.decimalDigits = decimalDigits;
		// The six-argument form leaves the display size at zero.
		displaySize = 0;
	}

	public DescriptionHolder(int jdbcType, String typeName, SQLType defaultType, boolean isUnsigned, long columnSize, long displaySize, short decimalDigits)
	{
		this.jdbcType = jdbcType;
		this.typeName = typeName;
		sqlType = defaultType;
		this.isUnsigned = isUnsigned;
		this.columnSize = columnSize;
		this.displaySize = displaySize;
		this.decimalDigits = decimalDigits;
	}
}
