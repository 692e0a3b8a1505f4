/*
 * Exercises the driver's catalog calls against a MySQL-protocol server: qualifiers, owners,
 * tables, columns, keys and stored procedures, and also reading LOB columns piece by piece. A
 * fixture of two linked tables, a decoy table and two procedures is built once before all tests
 * and dropped after them. drop also runs first, so leftovers from an aborted run cannot make
 * CREATE fail. Each catalog call leaves a pending result in the driver that the next fetch reads
 * into a set of the matching kind, and the helpers column, columns and keys wrap that pair of
 * calls.
 */
package com.sap.connectivity.cs.java.drivers.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.businessobjects.connectionserver.Mode;
import com.businessobjects.connectionserver.SQLType;
import com.businessobjects.connectionserver.datasources.ddk.ParameterSet;
import com.businessobjects.connectionserver.datasources.ddk.RecordSet;
import com.businessobjects.connectionserver.datasources.ddk.opendriver.OwnerSet;
import com.businessobjects.connectionserver.datasources.ddk.opendriver.QualifierSet;
import com.businessobjects.connectionserver.datasources.ddk.opendriver.TableSet;
import com.sap.connectivity.cs.java.drivers.ColumnSet;
import com.sap.connectivity.cs.java.drivers.DBDBlob;
import com.sap.connectivity.cs.java.drivers.DBDClob;
import com.sap.connectivity.cs.java.drivers.Parameter;
import com.sap.connectivity.cs.java.drivers.ProcedureParamSet;
import com.sap.connectivity.cs.java.drivers.ProcedureSet;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** LOB columns, catalog browsing, keys, procedures and MySQL signedness, on MariaDB through the MySQL driver. */
class CatalogTest {
	/**
	 * 250 characters, which lobsReadInChunks expects back as 100+100+50 characters and as 200+50
	 * bytes.
	 */
	private static final String LOB = "0123456789".repeat(25);

	@BeforeAll
	static void tables() throws Exception {
		drop();
		// Row 1 of cs_child fills every column, including the largest BIGINT UNSIGNED and t = -1.
		// Row 2 is NULL everywhere except its key. csxchild differs from cs_child only where '_'
		// stands, so an unescaped '_' in a search matches both tables.
		TestHost.sql(TestHost.MYSQL, "CREATE TABLE cs_parent (id INT PRIMARY KEY)",
				"CREATE TABLE cs_child (id INT UNSIGNED PRIMARY KEY, parent_id INT, t TINYINT, big BIGINT UNSIGNED,"
						+ " body TEXT, data BLOB, CONSTRAINT cs_fk FOREIGN KEY (parent_id) REFERENCES cs_parent (id))",
				"CREATE TABLE csxchild (x INT)", "INSERT INTO cs_parent VALUES (1)",
				"INSERT INTO cs_child VALUES (1, 1, -1, 18446744073709551615, '" + LOB + "', '" + LOB + "'),"
						+ " (2, NULL, NULL, NULL, NULL, NULL)",
				"CREATE PROCEDURE cs_double (IN a INT UNSIGNED) SELECT a * 2 AS doubled",
				"CREATE PROCEDURE cs_one () SELECT 1 AS one");
	}

	@AfterAll
	static void drop() throws Exception {
		TestHost.sql(TestHost.MYSQL, "DROP TABLE IF EXISTS cs_child, cs_parent, csxchild",
				"DROP PROCEDURE IF EXISTS cs_double", "DROP PROCEDURE IF EXISTS cs_one");
	}

	/**
	 * Gathers the value at position index from every fetched row; index 0 gives column names and
	 * index 1 their SQLType.
	 */
	private static List<Object> column(ColumnSet columns, int index) {
		List<Object> values = new ArrayList<Object>();
		columns.items.forEach(item -> values.add(item[index]));
		return values;
	}

	/**
	 * Lists the columns of table in qualifier "test" with no owner and fetches up to 100 rows.
	 * table is passed through unchanged, so it may be a plain name or a LIKE'...' pattern.
	 */
	private static ColumnSet columns(JDBCDriver driver, String table) throws Exception {
		driver.getColumns("test", null, table);
		ColumnSet columns = new ColumnSet();
		driver.fetch(100, columns);
		return columns;
	}

	@Test
	void qualifiersOwnersTablesAndColumns() throws Exception {
		JDBCDriver driver = new TestHost(TestHost.MYSQL).driver();
		driver.getQualifiers();
		QualifierSet qualifiers = new QualifierSet();
		driver.fetch(100, qualifiers);
		assertTrue(qualifiers.items.contains("test"));
		// While the owner list is open, the current qualifier is the one asked for. freeResources
		// returns it to "test", so it is checked on both sides of that call.
		driver.getOwners("information_schema");
		assertEquals("information_schema", driver.getCurrentQualifier());
		driver.fetch(10, new OwnerSet());
		driver.freeResources();
		assertEquals("test", driver.getCurrentQualifier());
		assertTrue(driver.getCurrentOwner().startsWith("root@"));
		assertTrue(driver.qualifiersAvailable());
		// MySQL shows databases as qualifiers and has no owner level; identifiers are capped at 64
		// characters.
		assertFalse(driver.ownersAvailable());
		assertEquals(64, driver.getMaxTableNameLength((short) 0));

		// The backslash escapes '_' so only names starting with a literal "cs_" match, which
		// leaves cs_child and cs_parent and not csxchild. Fetching 1 and then 10 rows shows that
		// the second fetch goes on with the same result.
		driver.getTables("test", null, "cs\\_%", List.of("TABLE"));
		TableSet tables = new TableSet();
		driver.fetch(1, tables);
		driver.fetch(10, tables);
		// A table row holds qualifier, owner, name, type and remark: the owner is null here and
		// the remark empty.
		assertArrayEquals(new String[] { "test", null, "cs_child", "TABLE", "" }, tables.items.get(0));
		assertEquals(2, tables.items.size());

		// a plain name is literal, a LIKE'...' pattern keeps its wildcards and escapes
		ColumnSet columns = columns(driver, "cs_child");
		assertEquals(List.of("id", "parent_id", "t", "big", "body", "data"), column(columns, 0));
		assertEquals(Arrays.asList(SQLType.SQL_Integer, SQLType.SQL_Integer, SQLType.SQL_TinyInt, SQLType.SQL_BigInt,
				SQLType.SQL_LongVarChar, SQLType.SQL_LongVarBinary), column(columns, 1));
		// Worked through: LIKE'cs\_ch%' matches only cs_child, giving 6 columns. LIKE'cs_child'
		// leaves '_' as a wildcard, so csxchild's one column is added, giving 7. A plain
		// "cs%child" is taken literally, so '%' matches nothing.
		assertEquals(6, columns(driver, "LIKE'cs\\_ch%'").items.size());
		assertEquals(7, columns(driver, "LIKE'cs_child'").items.size());
		assertEquals(0, columns(driver, "cs%child").items.size());
		// without a search escape a plain name matches csxchild too, and its rows are dropped
		JDBCDriver noEscape = new TestHost(TestHost.MYSQL, "Escape Character Available", "false").driver();
		assertEquals(6, columns(noEscape, "cs_child").items.size());
	}

	@Test
	void mysqlSignednessFromTypeNames() throws Exception {
		JDBCDriver driver = new TestHost(TestHost.MYSQL).driver();
		// the names decide before any type information is read, against the JDBC type
		assertTrue(driver.isTypeUnsigned(Types.INTEGER, "int unsigned"));
		// A type name without "unsigned" counts as signed, whatever its case; YEAR is unsigned by
		// its name alone.
		assertFalse(driver.isTypeUnsigned(Types.OTHER, "MEDIUMINT"));
		assertTrue(driver.isTypeUnsigned(Types.OTHER, "YEAR"));
		ColumnSet columns = columns(driver, "cs_child");
		// Index 6 is the unsigned flag: id INT UNSIGNED and big BIGINT UNSIGNED are true,
		// parent_id INT and t TINYINT are false. Index 3, checked next, is the display size, 10
		// for INT UNSIGNED against 11 for the signed INT.
		assertEquals(List.of(true, false, false, true), column(columns, 6).subList(0, 4));
		// an unsigned integer has no room for a sign in its display size
		assertEquals(List.of(10L, 11L), column(columns, 3).subList(0, 2));
	}

	/**
	 * Fetches up to 10 rows of the most recent key query into a new RecordSet.
	 */
	private static RecordSet keys(JDBCDriver driver) throws Exception {
		RecordSet records = new RecordSet();
		driver.fetch(10, records);
		return records;
	}

	@Test
	void keys() throws Exception {
		JDBCDriver driver = new TestHost(TestHost.MYSQL).driver();
		driver.getPrimaryKey("test", null, "cs_child");
		// A primary-key row holds column name, key name and the column's position in the key as a
		// short, counted from 1.
		assertEquals(List.of("id", "PRIMARY", (short) 1), keys(driver).records.get(0).items);
		driver.getForeignKeys("test", null, "cs_child");
		// A foreign-key row holds the local column; then the referenced qualifier, owner (null),
		// table and column; the constraint name; a null field; and the key sequence 1.
		assertEquals(Arrays.asList("parent_id", "test", null, "cs_parent", "id", "cs_fk", null, (short) 1),
				keys(driver).records.get(0).items);
		driver.getReferentialDependencies("test", null, "cs_parent");
		// Dependencies are asked for from the parent side and list the child column that refers to
		// cs_parent.id.
		assertEquals(Arrays.asList("id", "test", null, "cs_child", "parent_id"), keys(driver).records.get(0).items);
	}

	@Test
	void storedProcedures() throws Exception {
		JDBCDriver driver = new TestHost(TestHost.MYSQL).driver();
		driver.getProcedures("test", null);
		ProcedureSet procedures = new ProcedureSet();
		driver.fetch(100, procedures);
		List<String> names = new ArrayList<String>();
		// Index 2 of a procedure row is its name. The schema may hold other procedures too, so
		// only containment is checked.
		procedures.items.forEach(item -> names.add(item[2]));
		assertTrue(names.containsAll(List.of("cs_double", "cs_one")), names.toString());

		driver.getProcedureParameters("test", null, "cs_double");
		ProcedureParamSet parameters = new ProcedureParamSet();
		driver.fetch(10, parameters);
		Object[] a = parameters.items.get(0);
		// Indexes 0, 1 and 2 give name, SQLType and mode; index 7 is true for the INT UNSIGNED
		// parameter a.
		assertEquals(List.of("a", SQLType.SQL_Integer, Mode.In, true), List.of(a[0], a[1], a[2], a[7]));

		// The ParameterSet has one row holding one Integer, 21. getColumnCount runs before the
		// rows are read, in the same order used for queries.
		driver.prepareCall("test", null, "cs_double", new ParameterSet(
				List.of(List.of(new Parameter(21, Integer.class, SQLType.SQL_Integer)))));
		driver.getColumnCount();
		// the doubled INT UNSIGNED is a BIGINT UNSIGNED, read one size wider
		assertEquals(List.of(List.of(new BigDecimal(42))), TestHost.fetchAll(driver));
		// The overload without a ParameterSet calls a procedure that takes no arguments.
		driver.prepareCall("test", null, "cs_one");
		driver.getColumnCount();
		// Here the value comes back as an Integer, where cs_double's came back as a BigDecimal:
		// the Java type follows each result column's type.
		assertEquals(List.of(List.of(1)), TestHost.fetchAll(driver));
	}

	@Test
	void lobsReadInChunks() throws Exception {
		// Sorting by id puts the filled LOBs in the first row and the NULLs in the second.
		List<List<Object>> rows = TestHost.rows(new TestHost(TestHost.MYSQL).driver(),
				"SELECT body, data FROM cs_child ORDER BY id");
		DBDClob clob = (DBDClob) rows.get(0).get(0);
		List<String> text = new ArrayList<String>();
		// With no chunk size set, each getString returns 100 characters, so 250 characters arrive
		// as 100, 100 and 50.
		while (clob.hasNext())
			text.add(clob.getString());
		assertEquals(List.of(LOB.substring(0, 100), LOB.substring(100, 200), LOB.substring(200)), text);
		DBDBlob blob = (DBDBlob) rows.get(0).get(1);
		// With chunks of 200, the 250 bytes come back as 200 and then 50, and hasNext is false
		// after that.
		blob.setChunkSize(200);
		assertArrayEquals(LOB.substring(0, 200).getBytes(), blob.getBytes());
		assertArrayEquals(LOB.substring(200).getBytes(), blob.getBytes());
		assertFalse(blob.hasNext());
		// NULL LOB columns come back as plain nulls, not as empty LOB objects.
		assertEquals(Arrays.asList(null, null), rows.get(1));
	}
}
