/*
 * Validates a connection definition against the driver configuration by adding, as CREDENTIALS
 * parameters, the JDBC class and a URL that URLFormater builds from the configured format and the
 * definition's own parameters.
 */
package com.sap.connectivity.cs.java.drivers.jdbc;

import com.businessobjects.connectionserver.datasources.ddk.ConnectionDefinition;
import com.businessobjects.connectionserver.datasources.ddk.DBEnvironment;
import com.businessobjects.connectionserver.datasources.ddk.DDKException;
import com.sap.connectivity.cs.java.drivers.Context;
import com.sap.connectivity.cs.java.drivers.helpers.URLFormater;
import com.sap.connectivity.foundation.api.ErrorID;

import java.util.Map;

public class JDBCEnvironment implements DBEnvironment
{
	private Context m_context = null;

	public JDBCEnvironment(String networkLayer, String dbms, Context context)
	{
		m_context = context;
	}

	public static void initEnvironment()
	{
	}

	public static void finiEnvironment()
	{
	}

	protected Context Context()
	{
		return m_context;
	}

	public String inquiry(String inType, Map<String, Object> inProperties) throws DDKException
	{
		// Every inquiry fails with a not-capable error, whatever the type.
		throw Context().Errors().getError(ErrorID.E_DRIVER_NOT_CAPABLE, "Method inquiry not implemented");
	}

	public void validate(ConnectionDefinition outDefinition) throws DDKException
	{
		String classVal = Context().getConfiguration().getString("JDBC Class");
		if (classVal == null)
			throw Context().Errors().getError(ErrorID.E_JDBC_CLASS_NOT_SPECIFIED);
		// When the configured class is exactly "$JDBCCLASS$", no CLASS parameter is added; any
		// other value is copied as is.
		if (!classVal.equals("$JDBCCLASS$"))
			outDefinition.addParameter("CLASS", classVal, "String", "CREDENTIALS");

		Object urlFormat = Context().getConfiguration().getObject("URL Format");
		if (urlFormat == null)
			throw Context().Errors().getError(ErrorID.E_URL_FORMAT_NOT_SPECIFIED, "URL Format");

		// The format may be a single string or a map keyed by authentication mode; a name in it
		// that the definition lacks makes the formatter throw.
		String url = URLFormater.format(Context(), urlFormat, outDefinition);
		outDefinition.addParameter("URL", url, "String", "CREDENTIALS");
	}
}
