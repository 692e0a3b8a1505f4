/*
 * Takes each JDBC driver class through the sequence a host uses: initDriver called by reflection,
 * construction, connect, disconnect, then finiDriver. It also checks validate, which writes CLASS
 * and URL into the connection definition from the "JDBC Class" and "URL Format" settings, and the
 * errors raised when these are missing or a template names an unknown placeholder. The url and
 * error helpers build a PostgreSQL host with setting changes and return the resulting URL or error
 * ID.
 */
package com.sap.connectivity.cs.java.drivers.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.businessobjects.connectionserver.datasources.ddk.DDKException;
import com.businessobjects.connectionserver.datasources.ddk.DBDriver;
import com.sap.connectivity.cs.java.drivers.jdbc.mysql.MySQLDriver;
import com.sap.connectivity.cs.java.drivers.jdbc.netezza.NetezzaDriver;
import com.sap.connectivity.foundation.api.ErrorID;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.time.Duration;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/** The host loads a driver by name, validates the connection, connects, ends. */
class DriverLifecycleTest {

	/**
	 * initDriver and finiDriver are static methods found by name. initDriver receives the
	 * configuration, "JDBC" and the settings name.
	 */
	private void lifeCycle(String className, String settings) throws Exception {
		Class<?> driverClass = Class.forName(className);
		TestHost host = new TestHost(settings);
		driverClass.getMethod("initDriver", com.businessobjects.connectionserver.datasources.ddk.DriverConfiguration.class,
				String.class, String.class).invoke(null, host.configuration, "JDBC", settings);
		// The host must create exactly the named class, not its base class.
		DBDriver driver = host.driver(driverClass.asSubclass(JDBCDriver.class));
		assertEquals(driverClass, driver.getClass());
		driver.connect();
		driver.disconnect();
		driverClass.getMethod("finiDriver").invoke(null);
	}

	@Test
	void eachDriverIsLoadedByNameAndFinishedByFiniDriver() throws Exception {
		String url = "jdbc:postgresql://" + TestHost.server(TestHost.PG) + "/test";
		// The registered PostgreSQL driver is saved so it can be registered again after finiDriver
		// removes it.
		Driver postgres = DriverManager.getDriver(url);
		// With the shared wrapper cleared, this lifecycle loads its own wrapper, and that is the
		// one finiDriver closes.
		JDBCDriver.jdbcWrapper = null;
		try {
			lifeCycle(JDBCDriver.class.getName(), TestHost.PG);
			// finiDriver closed the wrapper, which deregistered the JDBC driver it had loaded
			assertThrows(SQLException.class, () -> DriverManager.getDriver(url));
		} finally {
			DriverManager.registerDriver(postgres);
		}
		// MySQLDriver and NetezzaDriver run once the PostgreSQL driver is back; NetezzaDriver uses
		// the PostgreSQL server.
		lifeCycle(MySQLDriver.class.getName(), TestHost.MYSQL);
		lifeCycle(NetezzaDriver.class.getName(), TestHost.PG);
	}

	@Test
	void validateAddsClassAndUrl() throws Exception {
		TestHost host = new TestHost(TestHost.MYSQL);
		host.environment(MySQLDriver.class).validate(host.definition);
		// CLASS is taken from "JDBC Class", and URL is "URL Format" with its $...$ placeholders
		// filled from the definition.
		assertEquals("com.mysql.cj.jdbc.Driver", host.definition.get("CLASS").getValue());
		assertEquals("jdbc:mysql://" + TestHost.server(TestHost.MYSQL) + "/test", host.definition.get("URL").getValue());
		// NetezzaDriver gets the plain JDBCEnvironment.
		assertInstanceOf(JDBCEnvironment.class, host.environment(NetezzaDriver.class));
	}

	/**
	 * DATABASE is removed, so any optional group using it disappears from the URL.
	 */
	private static String url(String... changes) throws Exception {
		TestHost host = new TestHost(TestHost.PG, changes);
		host.definition.remove("DATABASE");
		// When the first change is some other key, such as a mode-keyed format, the plain "URL
		// Format" is removed so only the changed entries are left.
		if (changes.length > 0 && !changes[0].equals("URL Format"))
			host.configuration.settings.remove("URL Format");
		host.environment(JDBCDriver.class).validate(host.definition);
		return host.definition.get("URL").getValue();
	}

	private static ErrorID error(String... changes) throws Exception {
		TestHost host = new TestHost(TestHost.PG, changes);
		return assertThrows(DDKException.class, () -> host.environment(JDBCDriver.class).validate(host.definition)).ID();
	}

	@Test
	void urlTemplates() throws Exception {
		// an optional group is dropped when its placeholder has no value, kept without braces when it has
		assertEquals("jdbc:postgresql://" + TestHost.server(TestHost.PG), url());
		// Worked through: "x:$USER$" gives x:postgres; "{;u=$USER$;}" has a value, so it gives
		// ;u=postgres; without braces; "{;d=$DATABASE$}" has none and disappears.
		assertEquals("x:postgres;u=postgres;", url("URL Format", "x:$USER${;u=$USER$;}{;d=$DATABASE$}"));
		// a map of formats is chosen by the authentication mode
		assertEquals("by-mode:postgres", url("URL Format.ConfiguredIdentity", "by-mode:$USER$",
				"URL Format.DatabaseMapping", "other"));
		// A placeholder with no value, outside any optional group, is rejected as an unknown item.
		assertEquals(ErrorID.E_UNKNOWN_ITEM, error("URL Format", "x:$NOPE$"));
		// a group without a placeholder, an unclosed brace and a lone '$' stay as text
		assertEquals("x:{a}{postgres $",
				assertTimeoutPreemptively(Duration.ofSeconds(10), () -> url("URL Format", "x:{a}{$USER$ $")));
	}

	@Test
	void missingSettingsAndInquiry() throws Exception {
		TestHost host = new TestHost(TestHost.PG);
		host.configuration.settings.remove("URL Format");
		// With both settings removed, the error reported is the missing class one.
		assertEquals(ErrorID.E_URL_FORMAT_NOT_SPECIFIED,
				assertThrows(DDKException.class, () -> host.environment(JDBCDriver.class).validate(host.definition)).ID());
		host.configuration.settings.remove("JDBC Class");
		assertEquals(ErrorID.E_JDBC_CLASS_NOT_SPECIFIED,
				assertThrows(DDKException.class, () -> host.environment(JDBCDriver.class).validate(host.definition)).ID());
		// A "JDBC Class" that still holds a $...$ placeholder is skipped, and no CLASS entry is
		// written.
		TestHost placeholder = new TestHost(TestHost.PG, "JDBC Class", "$JDBCCLASS$");
		placeholder.environment(JDBCDriver.class).validate(placeholder.definition);
		assertFalse(placeholder.definition.containsKey("CLASS"));
		// The environment refuses inquiry whatever the key.
		assertEquals(ErrorID.E_DRIVER_NOT_CAPABLE, assertThrows(DDKException.class,
				() -> host.environment(JDBCDriver.class).inquiry("any", Collections.emptyMap())).ID());
	}
}
