/*
 * Checks JDBCDriver's naming, call, size and pooling rules against live PostgreSQL and MySQL
 * servers. Each test gets its driver from TestHost, which validates the connection definition and
 * then calls the driver's static factories. PostgreSQL settings give a plain JDBCDriver and MySQL
 * settings give a MySQLDriver, so quoting differs by database. Tests that prepare, execute or
 * connect need a database named test at the host, port and user TestHost reads from the
 * environment. Failures are matched by the ErrorID of the DDKException, and warnings are read from
 * the context TestHost kept for the driver it made last.
 */
package com.sap.connectivity.cs.java.drivers.jdbc;

import static com.businessobjects.connectionserver.SQLType.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.businessobjects.connectionserver.Mode;
import com.businessobjects.connectionserver.datasources.ddk.DDKException;
import com.businessobjects.connectionserver.datasources.ddk.ParameterSet;
import com.sap.connectivity.cs.java.drivers.Parameter;
import com.sap.connectivity.foundation.api.ErrorID;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The rules the driver calls rest on: patterns, quoting, procedure calls, sizes, pooled connections. */
class RulesTest {

	@Test
	void callerPatternsAndOwnersEscaped() throws Exception {
		JDBCDriver driver = new TestHost(TestHost.PG).driver();
		// A null name and the pattern LIKE'%' both come back as the bare wildcard %, so a missing
		// name matches everything.
		assertEquals("%", driver.replaceEscape("\\", null));
		assertEquals("%", driver.replaceEscape("\\", "LIKE'%'"));
		// a name is literal: its wildcards and bare escapes are escaped
		assertEquals("a\\_b\\%c\\\\d", driver.replaceEscape("\\", "a_b%c\\d"));
		// a pattern keeps its wildcards and escaped wildcards; a doubled backslash is one literal backslash
		assertEquals("a\\_b%", driver.replaceEscape("\\", "LIKE'a\\_b%'"));
		// Here the pattern is a\\b_: its doubled backslash stays as the escape for one literal
		// backslash, and the trailing underscore stays a wildcard.
		assertEquals("a\\\\b_", driver.replaceEscape("\\", "LIKE'a\\\\b_'"));
		// With # as the middleware escape, the pattern's backslash escapes are rewritten, so a\_b%
		// becomes a#_b%.
		assertEquals("a#_b%", driver.replaceEscape("#", "LIKE'a\\_b%'"));
		// with no middleware escape nothing can be escaped
		assertEquals("a_b", driver.replaceEscape("", "a_b"));
		// With PATTERNS, an owner name is escaped as a literal, the same way replaceEscape treats
		// a plain name.
		assertEquals("my\\_own\\%er\\\\x", driver.normalizeIdentifier("\\", JDBCDriver.PATTERNS, "my_own%er\\x"));
	}

	@Test
	void procedureNamesAndCalls() throws Exception {
		JDBCDriver driver = new TestHost(TestHost.MYSQL).driver();
		// Catalog and name are joined by one dot, and the null owner takes no place.
		assertEquals("`test`.`p`", driver.getProcedureQualifiedName("test", null, "p"));
		// An embedded backtick is doubled inside the quotes.
		assertEquals("`a``b`", driver.getProcedureQualifiedName(null, null, "a`b"));
		// Empty catalog and owner count as absent, and a name already in backticks is not quoted
		// again.
		assertEquals("`q`", driver.getProcedureQualifiedName("", "", "`q`"));
		JDBCDriver owners = new TestHost(TestHost.MYSQL, "Owners Available", "true").driver();
		// With owners on, a null owner leaves an empty slot, which gives the double dot.
		assertEquals("`test`..`p`", owners.getProcedureQualifiedName("test", null, "p"));
		assertEquals("`test`.`o`.`p`", owners.getProcedureQualifiedName("test", "o", "p"));

		Parameter one = new Parameter(1, Integer.class, SQL_Integer);
		// Three parameters in one row give three placeholders.
		assertEquals("{call p(?, ?, ?)}", driver.formatProcedure("p", new ParameterSet(List.of(List.of(one, one, one)))));
		assertEquals("{call p}", driver.formatProcedure("p", null));
		TestHost noSentence = new TestHost(TestHost.MYSQL);
		// The simple call sentence is removed before the driver is made, so formatProcedure has no
		// format to use and fails.
		noSentence.configuration.settings.remove("CS:SQL.CS.StoredProcs.ProcedureCall.Simple.jdbc");
		JDBCDriver none = noSentence.driver();
		assertEquals(ErrorID.E_DRIVER_NOT_CAPABLE, assertThrows(DDKException.class, () -> none.formatProcedure("p", null)).ID());

		// A return column maps to Out, because Mode has no return direction.
		assertEquals(List.of(Mode.In, Mode.InOut, Mode.Out, Mode.Out),
				List.of(driver.getMode((short) DatabaseMetaData.procedureColumnIn),
						driver.getMode((short) DatabaseMetaData.procedureColumnInOut),
						driver.getMode((short) DatabaseMetaData.procedureColumnOut),
						driver.getMode((short) DatabaseMetaData.procedureColumnReturn)));
	}

	@Test
	void precisionAndDisplaySize() throws Exception {
		TestHost host = new TestHost(TestHost.PG);
		JDBCDriver driver = host.driver();
		// a missing precision is the type's digits, or else the display size
		assertEquals(List.of(10L, 19L, 7L, 30L, 4L), List.of(driver.computePrecision(SQL_Integer, 0, 5),
				driver.computePrecision(SQL_BigInt, 0, 5), driver.computePrecision(SQL_Decimal, 0, 7),
				driver.computePrecision(SQL_VarChar, 0, 30), driver.computePrecision(SQL_Integer, 4, 0)));
		// With the flag false, an Integer of precision 10 takes 11 places; with it true, it takes
		// 10. XML gives Integer.MAX_VALUE while XML_MAX_SIZE keeps its default of 0.
		assertEquals(List.of(28L, 11L, 10L, 16L, 11L, 23L, 16L, 11L, (long) Integer.MAX_VALUE), List.of(
				driver.computeDisplaySize(SQL_Double, false, 15, (short) 0),
				driver.computeDisplaySize(SQL_Integer, false, 10, (short) 0),
				driver.computeDisplaySize(SQL_Integer, true, 10, (short) 0),
				driver.computeDisplaySize(SQL_Decimal, false, 10, (short) 2),
				driver.computeDisplaySize(SQL_Numeric, false, 1, (short) 5),
				driver.computeDisplaySize(SQL_TimeStamp, true, 19, (short) 0),
				driver.computeDisplaySize(SQL_Time, true, 8, (short) 0),
				driver.computeDisplaySize(SQL_Date, true, 10, (short) 0),
				driver.computeDisplaySize(SQL_Xml, true, 0, (short) 0)));
		// The driver was made before this change, yet the change still takes effect, so the size
		// is read on each call.
		host.properties.setIntProperty("XML_MAX_SIZE", 500);
		assertEquals(500, driver.computeDisplaySize(SQL_Xml, true, 0, (short) 0));

		// an unmapped JDBC type keeps a type preset by the caller, with a warning, and fails without one
		DescriptionHolder preset = new DescriptionHolder(Types.OTHER, "x", SQL_Unsupported, true, 5, (short) 0);
		// The preset SQL_Unsupported and column size 5 survive normalization, and a warning is
		// recorded.
		driver.normalizeDescription(preset);
		assertEquals(List.of(SQL_Unsupported, 5L), List.of(preset.sqlType, preset.columnSize));
		// The warning must be the first error in the context, so no earlier step in this test may
		// add one.
		assertEquals(ErrorID.E_NONSUPPORTED_TYPE, host.context.getErrors().errors.get(0).ID());
		assertThrows(DDKException.class,
				() -> driver.normalizeDescription(new DescriptionHolder(Types.OTHER, "x", null, true, 5, (short) 0)));
		// a NULL parameter needs a class that maps to a JDBC type
		driver.prepare("SELECT CAST(? AS text)",
				new ParameterSet(List.of(List.of(new Parameter(null, Object.class, SQL_Default)))));
		// prepare accepts the NULL Object parameter; the unsupported type only shows at execute.
		assertEquals(ErrorID.E_NONSUPPORTED_TYPE, assertThrows(DDKException.class, driver::execute).ID());
	}

	@Test
	void pooledConnectionKeyDurationAndCheck() throws Exception {
		Properties properties = new Properties();
		// Empty properties leave just the URL and a trailing colon.
		assertEquals("jdbc:x:", JDBCConnection.computeKey("jdbc:x", properties));
		properties.setProperty("user", "u");
		// Each property is appended as name=value after the colon.
		assertEquals("jdbc:x:user=u", JDBCConnection.computeKey("jdbc:x", properties));
		// minutes kept as milliseconds, a negative time as none
		assertEquals(120000, new JDBCConnection("k", 2, null, null).duration());
		assertEquals(0, new JDBCConnection("k", -1, null, null).duration());

		JDBCDriver driver = new TestHost(TestHost.PG).driver();
		driver.connect();
		Connection connection = driver.connection;
		// A check query that runs marks the connection alive, and one that fails marks it dead.
		assertTrue(new JDBCConnection("k", 1, "SELECT 1", connection).isAlive());
		assertFalse(new JDBCConnection("k", 1, "SELECT nothing", connection).isAlive());
		connection.close();
		// [NONE] skips the check, so even a closed connection counts as alive.
		assertTrue(new JDBCConnection("k", 1, "[NONE]", connection).isAlive());
		// With a real check query, the closed connection is reported dead.
		assertFalse(new JDBCConnection("k", 1, "SELECT 1", connection).isAlive());
	}
}
