package com.businessobjects.connectionserver;

/**
 * Stand-in of the host's API (not the host): the description of one result column, and the Java
 * type the host reads it as.
 */
public class ColumnDescription {
	public enum JavaType {
		JAVA_String, JAVA_Binary, JAVA_Byte, JAVA_Short, JAVA_Int, JAVA_Long, JAVA_Float, JAVA_Double,
		JAVA_BigDecimal, JAVA_Time, JAVA_Date, JAVA_Timestamp, JAVA_Blob, JAVA_Clob
	}

	public final String name;
	public final SQLType sqlType;
	public final long precision;
	public final long displaySize;
	public final short scale;
	public final boolean nullable;
	public final boolean unsigned;
	public final String typeName;

	public ColumnDescription(String name, SQLType sqlType, long precision, long displaySize, short scale,
			boolean nullable, boolean unsigned, String typeName) {
		this.name = name;
		this.sqlType = sqlType;
		this.precision = precision;
		this.displaySize = displaySize;
		this.scale = scale;
		this.nullable = nullable;
		this.unsigned = unsigned;
		this.typeName = typeName;
	}

	/**
	 * An unsigned integer type is read as the next wider Java type; long character and binary
	 * types are read as Clob and Blob.
	 */
	public JavaType JAVADataType() {
		switch (sqlType) {
		case SQL_Binary:
		case SQL_VarBinary:
			return JavaType.JAVA_Binary;
		case SQL_LongVarBinary:
			return JavaType.JAVA_Blob;
		case SQL_LongVarChar:
			return JavaType.JAVA_Clob;
		case SQL_Bit:
			return JavaType.JAVA_Byte;
		case SQL_TinyInt:
			return unsigned ? JavaType.JAVA_Short : JavaType.JAVA_Byte;
		case SQL_SmallInt:
			return unsigned ? JavaType.JAVA_Int : JavaType.JAVA_Short;
		case SQL_Integer:
			return unsigned ? JavaType.JAVA_Long : JavaType.JAVA_Int;
		case SQL_BigInt:
			return unsigned ? JavaType.JAVA_BigDecimal : JavaType.JAVA_Long;
		case SQL_Decimal:
		case SQL_Numeric:
			return JavaType.JAVA_BigDecimal;
		case SQL_Real:
			return JavaType.JAVA_Float;
		case SQL_Float:
		case SQL_Double:
			return JavaType.JAVA_Double;
		case SQL_Time:
			return JavaType.JAVA_Time;
		case SQL_Date:
			return JavaType.JAVA_Date;
		case SQL_TimeStamp:
			return JavaType.JAVA_Timestamp;
		default:
			return JavaType.JAVA_String;
		}
	}
}
