package com.sap.connectivity.cs.java.drivers.jdbc;

import com.businessobjects.connectionserver.PropertySet;
import com.businessobjects.connectionserver.datasources.ddk.ConnectionDefinition;
import com.businessobjects.connectionserver.datasources.ddk.ConnectionPool;
import com.businessobjects.connectionserver.datasources.ddk.DBEnvironment;
import com.businessobjects.connectionserver.datasources.ddk.DriverConfiguration;
import com.businessobjects.connectionserver.datasources.ddk.RecordSet;
import com.sap.connectivity.cs.java.drivers.Context;
import com.sap.connectivity.cs.java.drivers.DescriptionSet;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host for the tests: settings, a validated connection definition, a context, a pool,
 * and drivers made through their static factories. The databases' host, port and user come from
 * MYSQL_HOST, MYSQL_PORT, MYSQL_USER, PG_HOST, PG_PORT and PG_USER, defaulting to this machine.
 */
class TestHost {
	/**
	 * These also pick the database in server(), user() and sql(). Any value other than MYSQL is
	 * taken as PostgreSQL.
	 */
	static final String MYSQL = "mysql.xml";
	static final String PG = "postgresql.xml";

	final DriverConfiguration configuration;
	final ConnectionDefinition definition = new ConnectionDefinition();
	/**
	 * Not final, so a test may replace it. newContext reads the field each time, so the change
	 * reaches contexts made afterwards.
	 */
	PropertySet properties = new PropertySet();
	final ConnectionPool pool = new ConnectionPool();
	final String settings;
	/**
	 * Set by driver(). It is the context of the last driver made, and tests read its errors.
	 */
	Context context;

	private static String env(String name, String fallback) {
		String value = System.getenv(name);
		// An empty variable counts as unset.
		return value == null || value.isEmpty() ? fallback : value;
	}

	static String server(String settings) {
		return settings.equals(MYSQL) ? env("MYSQL_HOST", "127.0.0.1") + ":" + env("MYSQL_PORT", "3306")
				: env("PG_HOST", "127.0.0.1") + ":" + env("PG_PORT", "5432");
	}

	static String user(String settings) {
		return settings.equals(MYSQL) ? env("MYSQL_USER", "root") : env("PG_USER", "postgres");
	}

	/** Settings read as the host reads them, then changed by name, value pairs. */
	TestHost(String settings, String... changes) throws Exception {
		this.settings = settings;
		configuration = DriverConfiguration.load(settings);
		// Changes come as name, value pairs. An odd count throws ArrayIndexOutOfBoundsException at
		// the last name.
		for (int i = 0; i < changes.length; i += 2)
			configuration.settings.setProperty(changes[i], changes[i + 1]);
		definition.addParameter("SERVER", server(settings), "String", "CREDENTIALS");
		definition.addParameter("DATABASE", "test", "String", "CREDENTIALS");
		definition.addParameter("USER", user(settings), "String", "CREDENTIALS");
		// sql() also connects with an empty password.
		definition.addParameter("PASSWORD", "", "String", "CREDENTIALS");
		definition.addParameter("AUTHENTICATION_MODE", "ConfiguredIdentity", "String", "CREDENTIALS");
	}

	Context newContext() {
		// A new context on each call, so the environment and the driver do not share errors.
		return new Context(configuration, properties, definition, "JDBC", settings);
	}

	DBEnvironment environment(Class<? extends JDBCDriver> driverClass) throws Exception {
		// A failure inside the factory reaches the caller wrapped in InvocationTargetException.
		return (DBEnvironment) driverClass.getMethod("newDBEnvironmentInstance", String.class, String.class,
				com.businessobjects.connectionserver.datasources.ddk.Context.class).invoke(null, "JDBC", settings,
						newContext());
	}

	/** Validates the definition through the driver's environment, then makes the driver. */
	<D extends JDBCDriver> D driver(Class<D> driverClass) throws Exception {
		// Validation comes first, as in the host, so a validation failure leaves context
		// unchanged.
		environment(driverClass).validate(definition);
		context = newContext();
		try {
			return driverClass.cast(driverClass.getMethod("newDBDriverInstance",
					com.businessobjects.connectionserver.datasources.ddk.Context.class, ConnectionPool.class)
					.invoke(null, context, pool));
		} catch (java.lang.reflect.InvocationTargetException e) {
			// Unwrapped so that tests can assert on the DDKException and its ID.
			throw (Exception) e.getCause();
		}
	}

	JDBCDriver driver() throws Exception {
		// MySQL needs its subclass. PostgreSQL uses the base driver.
		return driver(settings.equals(MYSQL) ? com.sap.connectivity.cs.java.drivers.jdbc.mysql.MySQLDriver.class.asSubclass(JDBCDriver.class)
				: JDBCDriver.class);
	}

	/** Runs a query as the host does and gives back its rows. */
	static List<List<Object>> rows(JDBCDriver driver, String query) throws Exception {
		driver.prepare(query);
		// Keeps the host's order of calls. The count itself is not used.
		driver.getColumnCount();
		return fetchAll(driver);
	}

	static List<List<Object>> fetchAll(JDBCDriver driver) throws Exception {
		DescriptionSet descriptions = new DescriptionSet();
		// Descriptions come before execute, and binding comes after it, the same order as in
		// HostExample.
		driver.getColumnDescriptions(descriptions);
		driver.execute();
		driver.bindColumns(descriptions);
		RecordSet records = new RecordSet();
		int count;
		do {
			count = records.records.size();
			driver.fetch(2, records);
		} while (records.records.size() - count == 2);
		List<List<Object>> rows = new ArrayList<List<Object>>();
		records.records.forEach(record -> rows.add(record.items));
		return rows;
	}

	/** Counts rows on PostgreSQL through a driver of its own. */
	static long count(String from) throws Exception {
		// The cast assumes that count(*) comes back as a Long. Each call opens a new driver.
		return (Long) rows(new TestHost(PG).driver(), "SELECT count(*) FROM " + from).get(0).get(0);
	}

	/** Runs statements on a connection of the test's own, outside the drivers. */
	static void sql(String settings, String... statements) throws Exception {
		// Plain JDBC against the database test with an empty password, so no driver code is
		// involved.
		String url = (settings.equals(MYSQL) ? "jdbc:mysql://" : "jdbc:postgresql://") + server(settings) + "/test";
		try (Connection connection = DriverManager.getConnection(url, user(settings), "");
				Statement statement = connection.createStatement()) {
			for (String sql : statements)
				statement.execute(sql);
		}
	}
}
