package com.sap.connectivity.cs.java.drivers;

import com.businessobjects.connectionserver.SQLType;
import com.sap.connectivity.foundation.api.CSException;
import com.sap.connectivity.foundation.api.ErrorID;

import java.sql.Types;

/**
 * Stand-in of the host's API (not the host): maps java.sql.Types to the host's SQL types.
 */
public class TypeManager {
	public static SQLType JDBCToCSSQL(int jdbcType) throws CSException {
		switch (jdbcType) {
		case Types.CHAR:
		case Types.NCHAR:
			return SQLType.SQL_Char;
		case Types.VARCHAR:
		case Types.NVARCHAR:
			return SQLType.SQL_VarChar;
		case Types.LONGVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return SQLType.SQL_LongVarChar;
		case Types.BINARY:
			return SQLType.SQL_Binary;
		case Types.VARBINARY:
			return SQLType.SQL_VarBinary;
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return SQLType.SQL_LongVarBinary;
		case Types.BIT:
		case Types.BOOLEAN:
			return SQLType.SQL_Bit;
		case Types.TINYINT:
			return SQLType.SQL_TinyInt;
		case Types.SMALLINT:
			return SQLType.SQL_SmallInt;
		case Types.INTEGER:
			return SQLType.SQL_Integer;
		case Types.BIGINT:
			return SQLType.SQL_BigInt;
		case Types.DECIMAL:
			return SQLType.SQL_Decimal;
		case Types.NUMERIC:
			return SQLType.SQL_Numeric;
		case Types.REAL:
			return SQLType.SQL_Real;
		case Types.FLOAT:
			return SQLType.SQL_Float;
		case Types.DOUBLE:
			return SQLType.SQL_Double;
		case Types.TIME:
		case Types.TIME_WITH_TIMEZONE:
			return SQLType.SQL_Time;
		case Types.DATE:
			return SQLType.SQL_Date;
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return SQLType.SQL_TimeStamp;
		case Types.SQLXML:
			return SQLType.SQL_Xml;
		default:
			throw new CSException(ErrorID.E_NONSUPPORTED_TYPE, "java.sql.Types " + jdbcType, null);
		}
	}
}
