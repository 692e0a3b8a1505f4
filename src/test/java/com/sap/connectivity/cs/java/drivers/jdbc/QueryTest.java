/*
 * Runs statements through the driver, on PostgreSQL except for the multi-result test on MySQL. It
 * covers describing and fetching a query, binding parameters row by row, batching, several
 * results, statement options, cancelling, errors and warnings, the NetezzaDriver subclass binding
 * timestamps, and the trace passport. cs_q is recreated before and dropped after each test, with
 * three rows: one fully filled, one holding only i, and one partly filled. A query runs prepare,
 * getColumnCount, getColumnDescriptions, execute, bindColumns and then repeated fetch. A
 * ParameterSet is read at its current row, and nextRow moves it on before the next execute.
 */
package com.sap.connectivity.cs.java.drivers.jdbc;

import static com.businessobjects.connectionserver.SQLType.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.businessobjects.connectionserver.ColumnDescription;
import com.businessobjects.connectionserver.SQLType;
import com.businessobjects.connectionserver.datasources.ddk.DDKException;
import com.businessobjects.connectionserver.datasources.ddk.ParameterSet;
import com.businessobjects.connectionserver.datasources.ddk.RecordSet;
import com.sap.connectivity.cs.java.drivers.DescriptionSet;
import com.sap.connectivity.cs.java.drivers.Parameter;
import com.sap.connectivity.cs.java.drivers.jdbc.netezza.NetezzaDriver;
import com.sap.tracelog.Interceptors;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Queries, parameters, several results, statement options, cancel, errors, the Netezza driver and tracing, on PostgreSQL. */
class QueryTest {

	@BeforeEach
	void table() throws Exception {
		TestHost.sql(TestHost.PG, "DROP TABLE IF EXISTS cs_q",
				"CREATE TABLE cs_q (i int, b bigint, n numeric(10,2), v varchar(20), d date, t timestamp, f float8)",
				"INSERT INTO cs_q VALUES (1, 10000000000, 12.50, 'one', '2024-01-05', '2024-01-05 10:30:00', 1.5),"
						+ " (2, null, null, null, null, null, null), (3, 3, 3, 'three', null, null, null)");
	}

	@AfterEach
	void drop() throws Exception {
		TestHost.sql(TestHost.PG, "DROP TABLE cs_q");
	}

	/**
	 * Each Object[] is one row of triples: value, Java class, SQLType. For example {20,
	 * Integer.class, SQL_Integer} makes one parameter, and the row length must be a multiple of
	 * three.
	 */
	private static ParameterSet parameters(Object[]... rows) {
		List<List<Parameter>> set = new ArrayList<List<Parameter>>();
		for (Object[] row : rows) {
			List<Parameter> parameters = new ArrayList<Parameter>();
			for (int i = 0; i < row.length; i += 3)
				parameters.add(new Parameter(row[i], (Class<?>) row[i + 1], (SQLType) row[i + 2]));
			set.add(parameters);
		}
		return new ParameterSet(set);
	}

	@Test
	void queryDescribedExecutedAndFetchedInBatches() throws Exception {
		JDBCDriver driver = new TestHost(TestHost.PG).driver();
		driver.prepare("SELECT * FROM cs_q ORDER BY i");
		// The seven columns are known from prepare alone, before execute.
		assertEquals(7, driver.getColumnCount());
		DescriptionSet descriptions = new DescriptionSet();
		driver.getColumnDescriptions(descriptions);
		List<SQLType> types = new ArrayList<SQLType>();
		descriptions.items.forEach(d -> types.add(d.sqlType));
		assertEquals(List.of(SQL_Integer, SQL_BigInt, SQL_Numeric, SQL_VarChar, SQL_Date, SQL_TimeStamp, SQL_Double), types);
		ColumnDescription i = descriptions.items.get(0), n = descriptions.items.get(2);
		// The INT's display size is one more than its precision, leaving room for the sign.
		assertEquals(List.of(10L, 11L, false), List.of(i.precision, i.displaySize, i.unsigned));
		assertEquals(List.of(10L, 16L, (short) 2), List.of(n.precision, n.displaySize, n.scale));
		driver.execute();
		driver.bindColumns(descriptions);
		RecordSet records = new RecordSet();
		// fetch appends to the same RecordSet: 2 rows, then the third, then none, for 3 in all.
		driver.fetch(2, records);
		assertEquals(2, records.records.size());
		driver.fetch(2, records);
		driver.fetch(2, records);
		assertEquals(3, records.records.size());
		assertEquals(Arrays.asList(1, 10000000000L, new BigDecimal("12.50"), "one", Date.valueOf("2024-01-05"),
				Timestamp.valueOf("2024-01-05 10:30:00"), 1.5), records.records.get(0).items);
		assertEquals(Arrays.asList(2, null, null, null, null, null, null), records.records.get(1).items);
		// A query reports -1; the UPDATE below reports the 2 rows it changed (i = 1 and 2).
		assertEquals(-1, driver.getUpdateCount());

		driver.prepare("UPDATE cs_q SET v = 'x' WHERE i < 3");
		// A column count of 0 marks a statement without a result set.
		assertEquals(0, driver.getColumnCount());
		driver.execute();
		assertEquals(2, driver.getUpdateCount());
	}

	@Test
	void optimizeAndForceExecute() throws Exception {
		// "Optimize Execute" runs a plain statement at prepare, and execute does not run it again
		JDBCDriver driver = new TestHost(TestHost.PG, "Optimize Execute", "true").driver();
		driver.prepare("INSERT INTO cs_q (i) VALUES (10)");
		// The row is already there right after prepare, and execute does not add a second one.
		assertEquals(1, TestHost.count("cs_q WHERE i = 10"));
		driver.execute();
		assertEquals(1, TestHost.count("cs_q WHERE i = 10"));
		assertEquals(1, driver.getUpdateCount());

		// "Force Execute" leaves the metadata to execution: getColumnCount executes
		driver = new TestHost(TestHost.PG, "Force Execute", "Always").driver();
		driver.prepare("SELECT i + ? FROM cs_q WHERE i = 1", parameters(new Object[] { 41, Integer.class, SQL_Integer }));
		// metadataRetrieved is still false after prepare; getColumnCount then runs the query, and
		// 41 + 1 comes back as 42.
		assertFalse(driver.metadataRetrieved);
		assertEquals(1, driver.getColumnCount());
		assertEquals(List.of(List.of(42)), TestHost.fetchAll(driver));
	}

	@Test
	void parametersBoundByTypeObjectAndNull() throws Exception {
		JDBCDriver driver = new TestHost(TestHost.PG).driver();
		// Row 1 mixes declared and SQL_Default types and binds a null Timestamp. Row 2 binds a
		// null String typed VarChar and a null Double.
		ParameterSet set = parameters(new Object[] { 20, Integer.class, SQL_Integer, "twenty", String.class, SQL_Default,
				null, Timestamp.class, SQL_Default, 2.5, Double.class, SQL_Double },
				new Object[] { 21, Integer.class, SQL_Default, null, String.class, SQL_VarChar,
						Timestamp.valueOf("2024-03-01 00:00:00"), Timestamp.class, SQL_TimeStamp, null, Double.class,
						SQL_Double });
		driver.prepare("INSERT INTO cs_q (i, v, t, f) VALUES (?, ?, ?, ?)", set);
		driver.execute();
		// Each execute inserts only the current row of the set, and nextRow moves to row 2 before
		// the second execute.
		assertEquals(1, driver.getUpdateCount());
		set.nextRow();
		driver.execute();
		assertEquals(Arrays.asList(Arrays.asList(20, "twenty", null, 2.5),
				Arrays.asList(21, null, Timestamp.valueOf("2024-03-01 00:00:00"), null)),
				TestHost.rows(driver, "SELECT i, v, t, f FROM cs_q WHERE i >= 20 ORDER BY i"));
	}

	@Test
	void batchSentAtArrayBindSizeAndAtTheLastRow() throws Exception {
		TestHost host = new TestHost(TestHost.PG);
		host.properties.setProperty("BATCH_EXECUTION", (byte) 8, true);
		JDBCDriver driver = host.driver();
		// Worked through with 2: row 1 is held (update count 0, nothing in the table), row 2 fills
		// the batch and sends 2, and row 3, being the last, is sent alone with count 1.
		driver.setArrayBindSize(2);
		ParameterSet set = parameters(new Object[] { 30, Integer.class, SQL_Integer },
				new Object[] { 31, Integer.class, SQL_Integer }, new Object[] { 32, Integer.class, SQL_Integer });
		driver.prepare("INSERT INTO cs_q (i) VALUES (?)", set);
		driver.execute();
		assertEquals(0, driver.getUpdateCount());
		assertEquals(0, TestHost.count("cs_q WHERE i >= 30"));
		set.nextRow();
		driver.execute();
		assertEquals(2, driver.getUpdateCount());
		assertEquals(2, TestHost.count("cs_q WHERE i >= 30"));
		set.nextRow();
		driver.execute();
		assertEquals(1, driver.getUpdateCount());
		assertEquals(3, TestHost.count("cs_q WHERE i >= 30"));
	}

	@Test
	void severalResults() throws Exception {
		TestHost host = new TestHost(TestHost.MYSQL);
		host.properties.setStringProperty("CONN_PROPERTIES", (byte) 8, "allowMultiQueries=true");
		JDBCDriver driver = host.driver();
		// allowMultiQueries lets MySQL take three statements in one string; rows reads only the
		// first result.
		assertEquals(List.of(List.of(1)), TestHost.rows(driver, "SELECT 1; DO 0; SELECT 'two', 2"));
		// The second result, DO 0, has no columns and an update count of 0. The third is the
		// two-column SELECT, and after it nextResults returns false.
		assertTrue(driver.nextResults());
		assertEquals(0, driver.getColumnCount());
		assertEquals(0, driver.getUpdateCount());
		assertTrue(driver.nextResults());
		assertEquals(2, driver.getColumnCount());
		DescriptionSet descriptions = new DescriptionSet();
		driver.getColumnDescriptions(descriptions);
		driver.bindColumns(descriptions);
		RecordSet records = new RecordSet();
		driver.fetch(5, records);
		assertEquals(List.of("two", 2), records.records.get(0).items);
		assertFalse(driver.nextResults());
	}

	@Test
	void statementOptionsOnlyWhereTheSettingsDeclareThem() throws Exception {
		JDBCDriver driver = new TestHost(TestHost.PG).driver();
		// Max rows 2 cuts the 3 rows to 2, and fetch size 7 reaches the JDBC statement. A 1-second
		// timeout on a 5-second sleep fails with SQLState 57014.
		driver.setMaxRows(2);
		driver.setArrayFetchSize(7);
		assertEquals(2, TestHost.rows(driver, "SELECT * FROM cs_q").size());
		assertEquals(7, driver.statement.getFetchSize());
		driver.setQueryTimeOut(1);
		DDKException e = assertThrows(DDKException.class, () -> TestHost.rows(driver, "SELECT 1 FROM pg_sleep(5)"));
		assertTrue(e.getMessage().startsWith("[57014]"), e.getMessage());

		JDBCDriver plain = new TestHost(TestHost.PG, "Max Rows Available", "false").driver();
		plain.setMaxRows(2);
		// With "Max Rows Available" off, setMaxRows has no effect and all 3 rows come back.
		assertEquals(3, TestHost.rows(plain, "SELECT * FROM cs_q").size());
	}

	@Test
	void abortCancelsTheRunningStatement() throws Exception {
		JDBCDriver driver = new TestHost(TestHost.PG).driver();
		driver.prepare("SELECT pg_sleep(30)");
		// execute blocks for the whole sleep, so it runs on another thread. Its checked
		// DDKException is wrapped so that get can report it.
		CompletableFuture<Void> running = CompletableFuture.runAsync(() -> {
			try {
				driver.execute();
			} catch (DDKException e) {
				throw new CompletionException(e);
			}
		});
		// The pause gives the statement time to reach the server before abort. The cancel then
		// surfaces as 57014 within 10 seconds, not after 30.
		Thread.sleep(1000);
		driver.abort(true);
		ExecutionException e = assertThrows(ExecutionException.class, () -> running.get(10, TimeUnit.SECONDS));
		assertTrue(e.getCause().getMessage().startsWith("[57014]"), e.getCause().getMessage());
	}

	@Test
	void errorsChainsAndWarnings() throws Exception {
		TestHost host = new TestHost(TestHost.PG);
		JDBCDriver driver = host.driver();
		// A failure during prepare already carries the SQLState, 42P01 for a missing table.
		DDKException e = assertThrows(DDKException.class, () -> driver.prepare("SELECT * FROM cs_missing"));
		assertTrue(e.getMessage().startsWith("[42P01]"), e.getMessage());

		// a failed batch: the chain's first link is recorded, its last is thrown
		host.properties.setProperty("BATCH_EXECUTION", (byte) 8, true);
		// "x" cannot be cast to int, so the batch fails with 22P02.
		driver.prepare("INSERT INTO cs_q (i) VALUES (?::int)", parameters(new Object[] { "x", String.class, SQL_Default }));
		e = assertThrows(DDKException.class, driver::execute);
		assertTrue(e.getMessage().startsWith("[22P02]"), e.getMessage());
		assertEquals(1, host.context.getErrors().errors.size());
		// The single recorded error is the first link of the chain, and its text names "Batch
		// entry 0".
		assertTrue(host.context.getErrors().errors.get(0).getMessage().contains("Batch entry 0"));

		// A server WARNING raised by a DO block is added to the same errors list, after the batch
		// failure.
		TestHost.rows(driver, "DO $$BEGIN RAISE WARNING 'careful'; END$$");
		assertTrue(host.context.getErrors().errors.get(1).getMessage().contains("careful"));
	}

	@Test
	void netezzaBindsTimestamps() throws Exception {
		// The NetezzaDriver subclass is built against the PostgreSQL test server.
		NetezzaDriver driver = new TestHost(TestHost.PG).driver(NetezzaDriver.class);
		// a Timestamp is bound as a timestamp whatever its declared type; so is a string typed as one
		ParameterSet set = parameters(
				new Object[] { 40, Integer.class, SQL_Integer, Timestamp.valueOf("2024-01-05 10:30:00"), Timestamp.class, SQL_VarChar },
				new Object[] { 41, Integer.class, SQL_Default, "2024-02-06 11:00:00", String.class, SQL_TimeStamp });
		driver.prepare("INSERT INTO cs_q (i, t) VALUES (?, ?)", set);
		driver.execute();
		set.nextRow();
		driver.execute();
		// Both rows read back as the timestamps that were bound, whatever type each parameter
		// declared.
		assertEquals(List.of(List.of(Timestamp.valueOf("2024-01-05 10:30:00")), List.of(Timestamp.valueOf("2024-02-06 11:00:00"))),
				TestHost.rows(driver, "SELECT t FROM cs_q WHERE i >= 40 ORDER BY i"));
	}

	@Test
	void tracingHandsThePassportToTheDatabase() throws Exception {
		JDBCDriver driver = new TestHost(TestHost.PG, "Introscope Available", "true").driver();
		// SHOW application_name returns the passport the driver set on the connection before
		// running this query.
		String passport = (String) TestHost.rows(driver, "SHOW application_name").get(0).get(0);
		assertTrue(passport.startsWith("CS-") && passport.contains("-executeStatement:"), passport);
		// the outgoing call was closed after execution
		assertNull(Interceptors.getPassport(passport.substring(passport.lastIndexOf('-') + 1)));
	}
}
