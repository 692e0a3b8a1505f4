/*
 * Opens a JDBC connection as a privileged action, passing the driver a copy of the login
 * properties without SSO_TOKEN.
 */
package com.sap.connectivity.cs.java.drivers.jdbc;

import java.security.PrivilegedAction;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

class JDBCLogin implements PrivilegedAction
{
	private DriverWrapper dWrapper;
	private String url;
	private Properties properties;
	
	public JDBCLogin(DriverWrapper dWrapper, String url, Properties properties)
	{
		super();
		this.dWrapper = dWrapper;
		this.url = url;
		this.properties = new Properties();
		
		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			if (!"SSO_TOKEN".equals(entry.getKey()))
				this.properties.setProperty((String)entry.getKey(), (String)entry.getValue());
		}
	}

	@Override
	public Object run()
	{
		try {
			return dWrapper.getConnection(url, properties);
		} catch (SQLException e) {
			// run cannot throw checked exceptions, so the SQL failure travels wrapped in an
			// unchecked exception.
			throw new RuntimeException(e);
		}
	}

}
