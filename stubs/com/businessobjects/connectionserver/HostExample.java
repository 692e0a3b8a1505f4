package com.businessobjects.connectionserver;

import com.businessobjects.connectionserver.datasources.ddk.ConnectionDefinition;
import com.businessobjects.connectionserver.datasources.ddk.ConnectionPool;
import com.businessobjects.connectionserver.datasources.ddk.DBEnvironment;
import com.businessobjects.connectionserver.datasources.ddk.DDKException;
import com.businessobjects.connectionserver.datasources.ddk.DriverConfiguration;
import com.businessobjects.connectionserver.datasources.ddk.ProfileLogger;
import com.businessobjects.connectionserver.datasources.ddk.Record;
import com.businessobjects.connectionserver.datasources.ddk.RecordSet;
import com.businessobjects.connectionserver.datasources.ddk.opendriver.TableSet;
import com.sap.connectivity.cs.java.drivers.Context;
import com.sap.connectivity.cs.java.drivers.DBDBlob;
import com.sap.connectivity.cs.java.drivers.DBDClob;
import com.sap.connectivity.cs.java.drivers.DescriptionSet;
import com.sap.connectivity.cs.java.drivers.RDBMSDriver;
import com.sap.connectivity.foundation.api.CSException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays the host's part, and no more (the host itself is not rebuilt): loads a driver class by
 * name and calls it as the host does, then connects, prints the connection profile, the tables,
 * and the rows of a query.
 *
 * Arguments: driver class, settings, server (host:port), database, user, query [, password].
 */
public class HostExample {
	private static final int BATCH = 10;

	public static void main(String[] args) throws Exception {
		if (args.length < 6) {
			System.err.println("arguments: driver-class settings server database user query [password]");
			System.exit(2);
		}
		Class<?> driverClass = Class.forName(args[0]);
		DriverConfiguration configuration = DriverConfiguration.load(args[1]);
		String networkLayer = "JDBC", dbms = args[1];
		try {
			call(driverClass, "initDriver", configuration, networkLayer, dbms);
			ConnectionDefinition definition = new ConnectionDefinition();
			definition.addParameter("SERVER", args[2], "String", "CREDENTIALS");
			definition.addParameter("DATABASE", args[3], "String", "CREDENTIALS");
			definition.addParameter("USER", args[4], "String", "CREDENTIALS");
			definition.addParameter("PASSWORD", args.length > 6 ? args[6] : "", "String", "CREDENTIALS");
			definition.addParameter("AUTHENTICATION_MODE", "ConfiguredIdentity", "String", "CREDENTIALS");
			DBEnvironment environment = (DBEnvironment) call(driverClass, "newDBEnvironmentInstance", networkLayer,
					dbms, new Context(configuration, new PropertySet(), definition, networkLayer, dbms));
			environment.validate(definition);

			Context context = new Context(configuration, new PropertySet(), definition, networkLayer, dbms);
			RDBMSDriver driver = (RDBMSDriver) call(driverClass, "newDBDriverInstance", context, new ConnectionPool());
			try {
				run(driver, args[5]);
			} finally {
				for (DDKException warning : context.getErrors().errors)
					System.out.println("warning: " + warning.getMessage());
				for (String warning : context.getErrors().warnings)
					System.out.println("warning: " + warning);
				driver.close(false);
			}
		} catch (CSException e) {
			System.out.println("error " + e.ID() + ": " + e.getMessage());
			System.exit(1);
		} finally {
			call(driverClass, "finiDriver");
		}
	}

	private static void run(RDBMSDriver driver, String query) throws CSException {
		driver.connect();
		ProfileLogger profile = new ProfileLogger();
		driver.connectionProfile(profile);
		profile.lines.forEach(System.out::println);

		driver.getTables(driver.getCurrentQualifier(), null, null, Collections.singletonList("TABLE"));
		TableSet tables = new TableSet();
		int count;
		do {
			count = tables.items.size();
			driver.fetch(BATCH, tables);
		} while (tables.items.size() - count == BATCH);
		System.out.println("tables:");
		for (String[] table : tables.items)
			System.out.println("  " + table[0] + "." + table[1] + "." + table[2]);

		driver.prepare(query);
		int columns = driver.getColumnCount();
		DescriptionSet descriptions = new DescriptionSet();
		driver.getColumnDescriptions(descriptions);
		driver.execute();
		if (columns == 0) {
			System.out.println("update count: " + driver.getUpdateCount());
			return;
		}
		driver.bindColumns(descriptions);
		List<String> names = new ArrayList<String>();
		for (ColumnDescription description : descriptions.items)
			names.add(description.name + " " + description.sqlType);
		System.out.println("columns: " + String.join(" | ", names));
		RecordSet rows = new RecordSet();
		do {
			count = rows.records.size();
			driver.fetch(BATCH, rows);
			for (Record row : rows.records.subList(count, rows.records.size())) {
				List<String> values = new ArrayList<String>();
				for (Object item : row.items)
					values.add(text(item));
				System.out.println(String.join(" | ", values));
			}
		} while (rows.records.size() - count == BATCH);
	}

	/** A LOB is read chunk by chunk; anything else is printed as it is. */
	private static String text(Object item) throws CSException {
		StringBuilder text = new StringBuilder();
		if (item instanceof DBDClob)
			for (DBDClob clob = (DBDClob) item; clob.hasNext();)
				text.append(clob.getString());
		else if (item instanceof DBDBlob)
			for (DBDBlob blob = (DBDBlob) item; blob.hasNext();)
				for (byte b : blob.getBytes())
					text.append(String.format("%02x", b));
		else if (item instanceof byte[])
			for (byte b : (byte[]) item)
				text.append(String.format("%02x", b));
		else
			text.append(item);
		return text.toString();
	}

	/** Calls one of the driver class's static methods by name, as the host does. */
	private static Object call(Class<?> driverClass, String name, Object... args) throws CSException {
		for (Method method : driverClass.getMethods())
			if (method.getName().equals(name) && method.getParameterCount() == args.length)
				try {
					return method.invoke(null, args);
				} catch (InvocationTargetException e) {
					if (e.getCause() instanceof CSException)
						throw (CSException) e.getCause();
					throw new IllegalStateException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
		throw new DDKException(com.sap.connectivity.foundation.api.ErrorID.E_UNKNOWN_ITEM, name, null);
	}
}
