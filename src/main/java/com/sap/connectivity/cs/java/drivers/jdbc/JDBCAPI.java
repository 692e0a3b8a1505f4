package com.sap.connectivity.cs.java.drivers.jdbc;

import com.sap.connectivity.cs.java.drivers.Context;
import com.sap.tracelog.Interceptors;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Access to the database connection for the JDBC drivers: the connection the driver keeps, and
 * the tracing passport handed to the database.
 */
public class JDBCAPI
{
	private Context m_context = null;

	public JDBCAPI(Context context)
	{
		m_context = context;
	}

	/**
	 * The connection opened by the JDBC driver is kept as it is.
	 */
	public Connection getConnection(Connection connection)
	{
		// Returned unchanged, so callers keep the very instance the JDBC driver opened.
		return connection;
	}

	/**
	 * With "Introscope Available", opens an outgoing call and hands its passport to the database
	 * as the connection's ApplicationName. Returns the token that Interceptors.afterOutgoingCall
	 * closes, or null when tracing is off. A passport the database refuses is only a warning.
	 */
	public String setPassportToDB(String callName, Connection connection)
	{
		// Boolean.TRUE.equals treats a missing setting, a null, as tracing off.
		if (!Boolean.TRUE.equals(m_context.getConfiguration().getBoolean("Introscope Available")))
			return null;

		// The call is opened before setClientInfo so a passport exists, and the token is returned
		// even when the database refuses the passport.
		String token = Interceptors.beforeOutgoingCall(callName);
		try {
			connection.setClientInfo("ApplicationName", Interceptors.getPassport(token));
		} catch (SQLException e) {
			m_context.getErrors().addWarning("passport not set: " + e.getMessage());
		}
		return token;
	}
}
