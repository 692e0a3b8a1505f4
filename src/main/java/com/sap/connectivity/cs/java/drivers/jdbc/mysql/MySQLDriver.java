/*
 * Specializes the JDBC driver for MySQL by deciding signedness from integer type names; startup,
 * shutdown and statement setup are passed straight to JDBCDriver.
 */
package com.sap.connectivity.cs.java.drivers.jdbc.mysql;

import com.businessobjects.connectionserver.datasources.ddk.ConnectionPool;
import com.businessobjects.connectionserver.datasources.ddk.Context;
import com.businessobjects.connectionserver.datasources.ddk.DBDriver;
import com.businessobjects.connectionserver.datasources.ddk.DDKException;
import com.businessobjects.connectionserver.datasources.ddk.DriverConfiguration;
import com.sap.connectivity.cs.java.drivers.jdbc.JDBCDriver;
import com.sap.connectivity.foundation.api.CSException;

import java.sql.SQLException;

public class MySQLDriver extends JDBCDriver {

	public static void initDriver(DriverConfiguration configuration, String networkLayer, String dataBase) throws CSException
	{
		JDBCDriver.initDriver(configuration, networkLayer, dataBase);
	}

	public static void finiDriver()
	{
		JDBCDriver.finiDriver();
	}

	public static DBDriver newDBDriverInstance(Context context, ConnectionPool connectionPool)
			throws DDKException
	{
		// The context must be the drivers' own Context subtype; any other implementation fails the
		// cast with a ClassCastException.
		return new MySQLDriver((com.sap.connectivity.cs.java.drivers.Context) context, connectionPool);
	}

	public MySQLDriver(com.sap.connectivity.cs.java.drivers.Context context, ConnectionPool connectionPool)
			throws DDKException {
		super(context, connectionPool);
	}

	@Override
	protected void configureStatement() throws SQLException, DDKException
	{
		super.configureStatement();
	}

	@Override
	protected boolean isTypeUnsigned(int jdbcType, String typeName)
	{
		// Only these five exact integer names count here, compared without case: "int" gives false
		// and "bigint unsigned" gives true.
		if (typeName.equalsIgnoreCase("INT") ||
			typeName.equalsIgnoreCase("TINYINT") ||
			typeName.equalsIgnoreCase("BIGINT") ||
			typeName.equalsIgnoreCase("SMALLINT") ||
			typeName.equalsIgnoreCase("MEDIUMINT")) {
			return false;
		} else if (typeName.equalsIgnoreCase("INT UNSIGNED") ||
				   typeName.equalsIgnoreCase("TINYINT UNSIGNED") ||
				   typeName.equalsIgnoreCase("BIGINT UNSIGNED") ||
				   typeName.equalsIgnoreCase("SMALLINT UNSIGNED") ||
				   typeName.equalsIgnoreCase("MEDIUMINT UNSIGNED")) {
			return true;
		}
		// Any other name, such as "INT(11)" or "DECIMAL UNSIGNED", falls back to the parent's
		// rule.
		return super.isTypeUnsigned(jdbcType, typeName);
	}
}
