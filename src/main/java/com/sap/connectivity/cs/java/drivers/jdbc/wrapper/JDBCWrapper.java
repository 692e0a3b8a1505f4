/*
 * Loads a JDBC driver class by name and opens connections through DriverManager; it keeps the
 * matching driver only when the class came from this wrapper's class loader, so close can
 * deregister it.
 */
package com.sap.connectivity.cs.java.drivers.jdbc.wrapper;

import com.sap.connectivity.cs.java.drivers.jdbc.DriverWrapper;
import com.sap.connectivity.cs.logging.LogManager;
import com.sap.connectivity.cs.logging.Logger;
import com.sap.connectivity.cs.logging.TraceLevel;

import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class JDBCWrapper implements DriverWrapper {

	private Driver m_driver = null;
	private static final Logger LOGGER = LogManager.getLogger("JDBCWrapper");

	public JDBCWrapper() {
	}

	/**
	 * Class.forName also initializes the driver class; connStr selects which registered driver is
	 * kept, and DriverManager throws SQLException when none accepts it.
	 */
	@Override
	public void initialize(String driverName, String connStr)
			throws ClassNotFoundException, SQLException {
		/* Load the client driver */
		Class<?> driverClass = Class.forName(driverName);
		
		if (LOGGER.wouldTrace(TraceLevel.DEBUG)) {
			URL jarURL = driverClass.getProtectionDomain().getCodeSource().getLocation();
			String msg = "Driver class: '" + driverClass.getName() + "' loaded from: '" + jarURL+"'";
			LOGGER.debug(msg);
		}

		/* Get a handle on the driver */
		// only keep the driver when it was loaded by this class loader
		if (driverClass.getClassLoader() == getClass().getClassLoader())
			m_driver = DriverManager.getDriver(connStr);		
	}

	@Override
	public void close() {
		try {
			if (m_driver != null)
				DriverManager.deregisterDriver(m_driver);
		} catch (Throwable t) {
			// ignore anything
		} finally {
			// The reference is dropped even if deregistering fails, so a repeated close does
			// nothing.
			m_driver = null;
		}
	}

	@Override
	public Connection getConnection(String url) throws SQLException {
		// Connections come from DriverManager by URL, not from the kept driver, so they are opened
		// even when none was kept.
		return DriverManager.getConnection(url);
	}

	@Override
	public Connection getConnection(String url, Properties info) throws SQLException {		
		return DriverManager.getConnection(url, info);	
	}
}
