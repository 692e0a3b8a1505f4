/*
 * Extends the generic JDBC driver for Netezza, changing only how statement parameters are bound.
 * The static init, shutdown and factory methods delegate to the parent driver or construct this
 * class. Parameter binding sends Timestamp values, and strings typed as SQL timestamps, through
 * setTimestamp and then checks statement warnings; all other values use the parent's binding.
 */
package com.sap.connectivity.cs.java.drivers.jdbc.netezza;

import com.businessobjects.connectionserver.SQLType;
import com.businessobjects.connectionserver.datasources.ddk.ConnectionPool;
import com.businessobjects.connectionserver.datasources.ddk.Context;
import com.businessobjects.connectionserver.datasources.ddk.DBDriver;
import com.businessobjects.connectionserver.datasources.ddk.DDKException;
import com.businessobjects.connectionserver.datasources.ddk.DriverConfiguration;
import com.sap.connectivity.cs.java.drivers.Parameter;
import com.sap.connectivity.cs.java.drivers.jdbc.JDBCDriver;
import com.sap.connectivity.foundation.api.CSException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

public class NetezzaDriver extends JDBCDriver {

	public static void initDriver(DriverConfiguration driverConf, String networkLayer, String dataBase)
			throws CSException {
		JDBCDriver.initDriver(driverConf, networkLayer, dataBase);
	}

	public static void finiDriver() {
		JDBCDriver.finiDriver();
	}

	public static DBDriver newDBDriverInstance(Context context, ConnectionPool connectionPool) throws DDKException {
		// The cast requires the supplied context to be the connectivity Context subtype; any other
		// implementation throws ClassCastException.
		return new NetezzaDriver((com.sap.connectivity.cs.java.drivers.Context) context, connectionPool);
	}

	public NetezzaDriver(com.sap.connectivity.cs.java.drivers.Context context, ConnectionPool connectionPool)
			throws DDKException {
		super(context, connectionPool);
	}

	@Override
	protected void setParameter(int index, Parameter param) throws SQLException, DDKException {
		// The cast assumes the statement was prepared, not a plain Statement.
		PreparedStatement pstmt = (PreparedStatement) this.statement;
		if (param.getObject() instanceof Timestamp) {
			pstmt.setTimestamp(index, (Timestamp) param.getObject());
			this.errorHandler.checkWarnings(this.statement);
		} else if (param.getObject() instanceof String) {
			// Strings typed as timestamps are bound as real timestamps
			if (param.getSQLType() == SQLType.SQL_TimeStamp) {
				// Timestamp.valueOf accepts only the JDBC timestamp escape format, and other text
				// throws IllegalArgumentException rather than SQLException.
				pstmt.setTimestamp(index, Timestamp.valueOf((String) param.getObject()));
				this.errorHandler.checkWarnings(this.statement);
			} else {
				super.setParameter(index, param);
			}
		} else {
			super.setParameter(index, param);
		}
	}
}
