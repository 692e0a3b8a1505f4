/*
 * Checks how connect sets up a session from the host's properties and settings, how credentials
 * and authentication modes are accepted or refused, and how connections are pooled, shared, reused
 * and closed. Most tests adjust a TestHost's properties, definition or settings before calling
 * driver(), then connect and inspect driver.connection or the warnings the host collected.
 * Failures are compared by the ErrorID of the DDKException.
 * callerImpersonationConnectsWithoutPassingTheToken swaps the static JDBCDriver.jdbcWrapper, which
 * every driver shares, and puts it back in finally.
 */
package com.sap.connectivity.cs.java.drivers.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.businessobjects.connectionserver.LocaleDescriptor;
import com.businessobjects.connectionserver.PropertySet;
import com.businessobjects.connectionserver.PropertySet.TransactionType;
import com.businessobjects.connectionserver.datasources.ddk.DDKException;
import com.businessobjects.connectionserver.datasources.ddk.ProfileLogger;
import com.sap.connectivity.cs.java.drivers.jdbc.wrapper.JDBCWrapper;
import com.sap.connectivity.foundation.api.ErrorID;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** Connecting, the session, impersonation, the pool, transactions. */
class ConnectionTest {

	/**
	 * The driver is built outside assertThrows, so a failure while building it propagates instead
	 * of counting as the expected connect error.
	 */
	private static ErrorID connectError(TestHost host) throws Exception {
		JDBCDriver driver = host.driver();
		return assertThrows(DDKException.class, driver::connect).ID();
	}

	@Test
	void connectSetsUpTheSessionAndDisconnectCloses() throws Exception {
		TestHost host = new TestHost(TestHost.MYSQL, "Transaction Isolation Level", "SERIALIZABLE");
		// A French locale and the Transactional type should give a session whose lc_time_names is
		// fr_FR, with autocommit off.
		host.properties = new PropertySet(new LocaleDescriptor("fr", "FR", null, null, null));
		host.properties.setProperty("TRANSACTION_TYPE", (byte) 8, TransactionType.Transactional);
		JDBCDriver driver = host.driver();
		driver.connect();
		Connection connection = driver.connection;
		assertEquals(Connection.TRANSACTION_SERIALIZABLE, connection.getTransactionIsolation());
		assertFalse(connection.getAutoCommit());
		assertEquals(List.of(List.of("fr_FR")), TestHost.rows(driver, "SELECT @@lc_time_names"));
		// Once connected, the driver writes the database's catalog separator, identifier quote,
		// search escape and LIKE escape support back into the properties.
		assertEquals(".", host.properties.getStringProperty("CATALOG_SEPARATOR"));
		assertEquals("`", host.properties.getStringProperty("IDENTIFIER_QUOTE_STRING"));
		assertEquals("\\", host.properties.getStringProperty("SEARCH_PATTERN_ESCAPE"));
		assertTrue(host.properties.getBooleanProperty("LIKE_ESCAPE_CLAUSE"));
		// Session setup here must produce no warning at all.
		assertTrue(host.context.getErrors().warnings.isEmpty());
		driver.disconnect();
		assertTrue(connection.isClosed());
	}

	@Test
	void sessionSetupRules() throws Exception {
		// a locale the database refuses is only a warning
		TestHost host = new TestHost(TestHost.MYSQL);
		host.properties = new PropertySet(new LocaleDescriptor("xx", "YY", null, null, null));
		JDBCDriver driver = host.driver();
		driver.connect();
		// The warning names the session key and the value that could not be set; the connection
		// itself stays usable.
		assertEquals(List.of("session not set for Locale'xx_YY'"), host.context.getErrors().warnings);
		driver.close(false);

		// "Driver Properties" reach the JDBC driver; with no array fetch size its default is taken
		host = new TestHost(TestHost.PG, "Driver Properties.defaultRowFetchSize", "50",
				"Driver Properties.ApplicationName", "from-settings");
		// 0 stands for no array fetch size given, so connect takes defaultRowFetchSize 50 from the
		// driver properties and writes it back.
		host.properties.setIntProperty("ARRAY_FETCH_SIZE", 0);
		host.properties.setStringProperty("CONN_PROPERTIES", (byte) 8, "ApplicationName=from-session");
		driver = host.driver();
		driver.connect();
		assertEquals(50, host.properties.getIntProperty("ARRAY_FETCH_SIZE"));
		// ApplicationName is given both in the settings and in CONN_PROPERTIES, and the server
		// reports the CONN_PROPERTIES value.
		assertEquals(List.of(List.of("from-session")), TestHost.rows(driver, "SHOW application_name"));
		driver.close(false);

		host = new TestHost(TestHost.PG);
		host.properties.setIntProperty("ARRAY_FETCH_SIZE", 0);
		// With no driver default to fall back on, an array fetch size of 0 cannot be resolved, and
		// connect reports E_DRIVER_NOT_CAPABLE.
		assertEquals(ErrorID.E_DRIVER_NOT_CAPABLE, connectError(host));

		host = new TestHost(TestHost.PG);
		// A second '=' inside one entry makes the connect string malformed.
		host.properties.setStringProperty("CONN_PROPERTIES", (byte) 8, "ApplicationName=a=b");
		assertEquals(ErrorID.E_BAD_CONNECT_STRING, connectError(host));
	}

	@Test
	void credentialsByAuthenticationMode() throws Exception {
		TestHost host = new TestHost(TestHost.MYSQL);
		// A wrong PASSWORD reaches the server. The DDKException message begins with the SQLState
		// in brackets, followed by the server's text.
		host.definition.addParameter("PASSWORD", "wrong", "String", "CREDENTIALS");
		JDBCDriver driver = host.driver();
		DDKException e = assertThrows(DDKException.class, driver::connect);
		assertEquals(ErrorID.E_DRIVER_MSG, e.ID());
		assertTrue(e.getMessage().startsWith("[28000] Access denied for user"), e.getMessage());

		host = new TestHost(TestHost.MYSQL);
		host.definition.addParameter("AUTHENTICATION_MODE", "DatabaseMapping", "String", "CREDENTIALS");
		// DatabaseMapping connects. Removing AUTHENTICATION_MODE from the definition afterwards
		// makes the same host refuse with E_DRIVER_NOT_CAPABLE.
		host.driver().connect();
		host.definition.remove("AUTHENTICATION_MODE");
		assertEquals(ErrorID.E_DRIVER_NOT_CAPABLE, connectError(host));
	}

	/** A JDBC wrapper that keeps the properties it was handed. */
	public static class RecordingWrapper extends JDBCWrapper {
		/**
		 * Static so the test can read it after connect, because the driver creates the wrapper
		 * itself; only the most recent call is kept.
		 */
		static Properties seen;

		@Override
		public Connection getConnection(String url, Properties info) throws SQLException {
			seen = info;
			return super.getConnection(url, info);
		}
	}

	@Test
	void callerImpersonationConnectsWithoutPassingTheToken() throws Exception {
		TestHost host = new TestHost(TestHost.PG, "SSO Available", "true", "JDBC Wrapper",
				RecordingWrapper.class.getName());
		host.definition.addParameter("AUTHENTICATION_MODE", "CallerImpersonation", "String", "CREDENTIALS");
		host.definition.addParameter("SSO_TOKEN", "token", "String", "CREDENTIALS");
		// The database user comes from CONN_PROPERTIES, so the connection works without the SSO
		// token being passed on.
		host.properties.setStringProperty("CONN_PROPERTIES", (byte) 8, "user=" + TestHost.user(TestHost.PG));
		DriverWrapper shared = JDBCDriver.jdbcWrapper;
		// With the shared wrapper cleared, this driver takes the class named by "JDBC Wrapper",
		// which lets RecordingWrapper see the connect properties.
		JDBCDriver.jdbcWrapper = null;
		try {
			JDBCDriver driver = host.driver();
			driver.connect();
			assertEquals(List.of(List.of(1)), TestHost.rows(driver, "SELECT 1"));
			// The token stays in the driver's own properties but is missing from the set handed to
			// the JDBC layer.
			assertNull(RecordingWrapper.seen.getProperty("SSO_TOKEN"));
			assertEquals("token", driver.properties.getProperty("SSO_TOKEN"));
			driver.close(false);

			// With "SSO Available" off, CallerImpersonation is refused as not capable.
			host.configuration.settings.setProperty("SSO Available", "false");
			assertEquals(ErrorID.E_DRIVER_NOT_CAPABLE, connectError(host));
		} finally {
			JDBCDriver.jdbcWrapper = shared;
		}
	}

	@Test
	void connectionProfile() throws Exception {
		JDBCDriver driver = new TestHost(TestHost.PG).driver();
		ProfileLogger profile = new ProfileLogger();
		driver.connectionProfile(profile);
		assertEquals("Middleware and DBMS Configuration", profile.lines.get(0));
		assertEquals("Driver name: PostgreSQL JDBC Driver", profile.lines.get(1));
		assertEquals("DBMS name: PostgreSQL", profile.lines.get(3));
		assertTrue(profile.lines.get(4).startsWith("DBMS version: "));
		driver.disconnect();
	}

	@Test
	void pooledConnectionsAreReusedAndSharedByKey() throws Exception {
		TestHost host = new TestHost(TestHost.MYSQL);
		// With a POOL_TIME above 0, disconnect keeps the connection open for reuse, as the
		// isClosed check below shows.
		host.properties.setIntProperty("POOL_TIME", 5);
		JDBCDriver first = host.driver();
		first.connect();
		Connection connection = first.connection;
		first.disconnect();
		assertFalse(connection.isClosed());
		JDBCDriver second = host.driver();
		second.connect();
		// A second driver with the same properties receives the very same Connection object.
		assertSame(connection, second.connection);
		// while in private use it is not handed out again
		JDBCDriver third = host.driver();
		third.connect();
		assertNotSame(connection, third.connection);
		// other properties make another key
		second.disconnect();
		// A different CONN_PROPERTIES gives a different pool key, so fourth gets a new connection
		// even though the pooled one is free again.
		host.properties.setStringProperty("CONN_PROPERTIES", (byte) 8, "connectTimeout=9000");
		JDBCDriver fourth = host.driver();
		fourth.connect();
		assertNotSame(connection, fourth.connection);

		// With SHARED_CONNECTION, two drivers hold one connection at the same time, unlike second
		// and third above.
		host.properties.setProperty("SHARED_CONNECTION", (byte) 8, true);
		JDBCDriver sharing = host.driver();
		sharing.connect();
		JDBCDriver sharer = host.driver();
		sharer.connect();
		assertSame(sharing.connection, sharer.connection);
	}

	@Test
	void deadPooledConnectionIsDroppedAndReplaced() throws Exception {
		// checked by the pool with the connection check, or failing setup with SQLState class 08
		for (String check : Arrays.asList("SELECT 1", "[NONE]")) {
			TestHost host = new TestHost(TestHost.MYSQL, "Connection Check", check);
			host.properties.setIntProperty("POOL_TIME", 5);
			JDBCDriver first = host.driver();
			first.connect();
			Connection dead = first.connection;
			// The server-side session id lets the test KILL exactly this pooled session from
			// another connection.
			Object id = TestHost.rows(first, "SELECT CONNECTION_ID()").get(0).get(0);
			first.disconnect();
			TestHost.sql(TestHost.MYSQL, "KILL " + id);
			JDBCDriver second = host.driver();
			second.connect();
			assertNotSame(dead, second.connection);
			// The killed connection is closed when it is dropped, and its replacement answers a
			// query.
			assertTrue(dead.isClosed());
			assertEquals(List.of(List.of(1)), TestHost.rows(second, "SELECT 1"));
		}
	}

	/**
	 * Prepares and runs a one-row insert with no parameters; every call adds a row with id 1.
	 */
	private static void insert(JDBCDriver driver) throws Exception {
		driver.prepare("INSERT INTO cs_tx VALUES (1)");
		driver.execute();
	}

	@Test
	void transactions() throws Exception {
		// cs_tx is created here and dropped in finally, so a failed assertion does not leave it
		// behind.
		TestHost.sql(TestHost.PG, "DROP TABLE IF EXISTS cs_tx", "CREATE TABLE cs_tx (id int)");
		try {
			TestHost host = new TestHost(TestHost.PG);
			host.properties.setProperty("TRANSACTION_TYPE", (byte) 8, TransactionType.Transactional);
			JDBCDriver driver = host.driver();
			insert(driver);
			driver.rollback();
			// Worked through: rollback leaves 0 rows, commit makes 1, and close(true) after a
			// third insert still leaves 1, so that insert is not kept.
			assertEquals(0, TestHost.count("cs_tx"));
			insert(driver);
			driver.commit();
			assertEquals(1, TestHost.count("cs_tx"));
			insert(driver);
			driver.close(true);
			assertEquals(1, TestHost.count("cs_tx"));

			// rollback only acts in transactional mode
			driver = new TestHost(TestHost.PG).driver();
			insert(driver);
			driver.rollback();
			// Without TRANSACTION_TYPE the insert is already kept, and rollback leaves the count
			// at 2.
			assertEquals(2, TestHost.count("cs_tx"));
		} finally {
			TestHost.sql(TestHost.PG, "DROP TABLE cs_tx");
		}
	}

	@Test
	void transactionalModeNeedsTheCapability() throws Exception {
		TestHost host = new TestHost(TestHost.PG, "Transactional Available", "false");
		// Here host.driver itself fails, so the capability is checked when the driver is built,
		// not at connect. TRANSACTION_TYPE None removes the failure.
		assertEquals(ErrorID.E_DRIVER_NOT_CAPABLE, assertThrows(DDKException.class, host::driver).ID());
		host.properties.setProperty("TRANSACTION_TYPE", (byte) 8, TransactionType.None);
		host.driver().connect();
	}
}
