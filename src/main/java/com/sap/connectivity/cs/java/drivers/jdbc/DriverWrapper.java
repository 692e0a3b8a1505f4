/*
 * Abstracts loading a JDBC driver class for a URL, opening connections through it with or without
 * properties, and releasing it on close.
 */
package com.sap.connectivity.cs.java.drivers.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public interface DriverWrapper {
	void initialize(String className, String url) throws ClassNotFoundException, SQLException;
	void close();
	Connection getConnection(String url) throws SQLException;
	Connection getConnection(String url, Properties info) throws SQLException;
}
