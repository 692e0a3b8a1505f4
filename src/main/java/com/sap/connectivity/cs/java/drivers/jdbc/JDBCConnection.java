/*
 * Pools one JDBC connection under a key built from its URL and properties, checks it with a
 * configurable test statement, and closes it quietly.
 */
package com.sap.connectivity.cs.java.drivers.jdbc;

import com.sap.connectivity.cs.java.drivers.helpers.DBConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class JDBCConnection extends DBConnection
{
	protected Connection connection = null;
	protected final String connectionCheck;

	static Object computeKey(String url, Properties inProperties)
	{
		// Two logins share a key only when both the URL and the serialized properties match.
		return url + ':' + serialize(inProperties);
	}

	protected JDBCConnection(Object key, long poolTime, String connectionCheck, Connection connection)
	{
		super(key, poolTime);

		this.connectionCheck = connectionCheck;
		this.connection = connection;
	}

	@Override
	public boolean isAlive()
	{
		// A null check or the literal "[NONE]" skips testing and counts the connection as alive;
		// otherwise any failure while creating or running the statement reports it dead.
		if (connectionCheck != null && !connectionCheck.equals("[NONE]")) {
			Statement stmt = null;
			try {
				stmt = connection.createStatement();
				stmt.execute(connectionCheck);
			} catch (Throwable t) {
				return false;
			} finally {
				try {
					if (stmt != null) {
						stmt.close();
					}
				} catch (Throwable t) {
					// ignore close failure
				}
			}
			return true;
		}
		return true;
	}

	@Override
	public void close()
	{
		try {
			closeConnection();
		} catch (SQLException e) {
			// ignore close failure
		}
	}

	public Connection getConnection()
	{
		return connection;
	}

	void closeConnection() throws SQLException
	{
		if (connection != null) {
			connection.close();
			// Clearing the field makes a second close a no-op.
			connection = null;
		}
	}

}
