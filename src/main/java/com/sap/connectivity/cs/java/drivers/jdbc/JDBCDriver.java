/*
 * Adapts a JDBC data source to the connection server's driver contract: static hooks set up the
 * environment and create driver and environment instances, and each instance reads its
 * configuration once in the constructor. A connection is opened lazily, either taken from the
 * connection pool or made through one shared DriverWrapper, and then gets session settings
 * (locale, date formats, isolation, autocommit). Its capabilities are then published into the
 * context properties. Queries run as prepare, then getColumnCount or getColumnDescriptions,
 * bindColumns, execute and fetch, with nextResults stepping through extra results. Catalog
 * browsing methods load the shared resultSet field, which the matching fetch overload pages
 * through and closes once it runs out. The per-query fields (statement, resultSet, metaData, the
 * execution flags and the owner or name filters) are shared by all these methods and are reset by
 * freeResources and closeStatement.
 */
package com.sap.connectivity.cs.java.drivers.jdbc;

import com.businessobjects.connectionserver.Argument;
import com.businessobjects.connectionserver.ArgumentSet;
import com.businessobjects.connectionserver.ColumnDescription;
import com.businessobjects.connectionserver.LocaleDescriptor;
import com.businessobjects.connectionserver.Mode;
import com.businessobjects.connectionserver.PropertySet.IdentifierCase;
import com.businessobjects.connectionserver.PropertySet.TransactionType;
import com.businessobjects.connectionserver.RssID;
import com.businessobjects.connectionserver.SQLType;
import com.businessobjects.connectionserver.datasources.ddk.ConnectionPool;
import com.businessobjects.connectionserver.datasources.ddk.Context;
import com.businessobjects.connectionserver.datasources.ddk.DBDriver;
import com.businessobjects.connectionserver.datasources.ddk.DBEnvironment;
import com.businessobjects.connectionserver.datasources.ddk.DDKException;
import com.businessobjects.connectionserver.datasources.ddk.DescriptionSet;
import com.businessobjects.connectionserver.datasources.ddk.DriverConfiguration;
import com.businessobjects.connectionserver.datasources.ddk.ParameterSet;
import com.businessobjects.connectionserver.datasources.ddk.ProfileLogger;
import com.businessobjects.connectionserver.datasources.ddk.Record;
import com.businessobjects.connectionserver.datasources.ddk.RecordSet;
import com.businessobjects.connectionserver.datasources.ddk.opendriver.ColumnSet;
import com.businessobjects.connectionserver.datasources.ddk.opendriver.OwnerSet;
import com.businessobjects.connectionserver.datasources.ddk.opendriver.QualifierSet;
import com.businessobjects.connectionserver.datasources.ddk.opendriver.TableSet;
import com.sap.connectivity.cs.interfaces.SSOService;
import com.sap.connectivity.cs.java.drivers.Parameter;
import com.sap.connectivity.cs.java.drivers.ProcedureParamSet;
import com.sap.connectivity.cs.java.drivers.ProcedureSet;
import com.sap.connectivity.cs.java.drivers.helpers.DataManager;
import com.sap.connectivity.cs.java.drivers.helpers.ErrorHandler;
import com.sap.connectivity.cs.java.drivers.helpers.RDBMSBasic;
import com.sap.connectivity.cs.logging.LogManager;
import com.sap.connectivity.cs.logging.Logger;
import com.sap.connectivity.foundation.api.AuthenticationMode;
import com.sap.connectivity.foundation.api.CSException;
import com.sap.connectivity.foundation.api.ErrorID;
import com.sap.tracelog.Interceptors;
import com.sap.tracelog.Scope;
import com.sap.tracelog.TraceLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.security.auth.Subject;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSName;

public class JDBCDriver extends RDBMSBasic {

	/**
	 * The configuration, network layer and database arguments are not used here; only the shared
	 * JDBC environment is initialised.
	 */
	public static void initDriver(DriverConfiguration config,
			String networkLayer, String dataBase) throws CSException {
		JDBCEnvironment.initEnvironment();
	}

	public static void finiDriver() {
		// The shared wrapper is closed only if getJDBCDriver ever created one, so shutdown works
		// even when no connection was attempted.
		JDBCEnvironment.finiEnvironment();

		if (jdbcWrapper != null) {
			jdbcWrapper.close();
		}
	}

	public static DBDriver newDBDriverInstance(Context context,
			ConnectionPool pool) throws DDKException {
		// The generic DDK context is cast to the drivers Context subtype, so a context of any
		// other class fails here with a ClassCastException.
		return new JDBCDriver((com.sap.connectivity.cs.java.drivers.Context) context,
				pool);
	}

	public static DBEnvironment newDBEnvironmentInstance(String networkLayer,
			String dbms, Context context) throws CSException {
		return new JDBCEnvironment(networkLayer, dbms,
				(com.sap.connectivity.cs.java.drivers.Context) context);
	}

	/**
	 * System property naming the directory whose java subfolder is searched first for the SSO jar.
	 */
	private static final String CS_DIRECTORY = "businessobjects.connectivity.directory";
	/**
	 * Fallback system property for the SSO jar directory, used when the first location has no such
	 * file.
	 */
	private static final String CS_BOE_DIRECTORY = "com.sap.connectivity.boe.directory";
	private static final String CS_SSO_JAR = "cs_sso.jar";
	/**
	 * Status text passed to Interceptors.afterOutgoingCall when a traced statement execution or
	 * fetch completes.
	 */
	private static final String INTROSCOPE_NO_ERROR_MSG = "NoError";
    
	public JDBCDriver(com.sap.connectivity.cs.java.drivers.Context context, ConnectionPool pool) throws DDKException {
		super(context, pool);
		// The logger is tagged with the context's network layer, database and its hash code in
		// hex, so log lines from concurrent driver instances can be told apart.
		logger = LogManager.getLogger("JDBC", Context().getNetworkLayer(),
				Context().getDataBase(),
				"ID:" + Integer.toHexString(Context().hashCode()));

		errorHandler = new ErrorHandler(context.getErrors());
		// "Always" sets both FORCE_PARAMS and FORCE_PROCEDURES (0x01 + 0x02 = 0x03) and
		// "Procedures" sets only 0x02, matched without regard to case; any other value leaves
		// FORCE_NEVER.
		String behavior = Configuration().getString("Force Execute");
		if (behavior != null) {
			if (behavior.compareToIgnoreCase("Always") == 0) {
				forceExecute = FORCE_PARAMS + FORCE_PROCEDURES;
			} else if (behavior.compareToIgnoreCase("Procedures") == 0) {
				forceExecute = FORCE_PROCEDURES;
			}
		}
		try{
			// A missing or unreadable setting is swallowed and leaves the field at -1, which the
			// prepare methods read as "not configured".
			jdbcResultSetType = Configuration().getInteger("JDBC ResultSet Type");
		}catch(Exception e){
			
		}
		
		try{
			jdbcResultSetConcurrency = Configuration().getInteger("JDBC ResultSet Concurrency");
		}catch(Exception e){
			
		}
		
		Boolean optimizeExecute = Configuration().getBoolean("Optimize Execute");
		if (optimizeExecute != null && optimizeExecute == true) {
			// Adds the 0x04 bit, which makes prepare(String) run the query at once on a plain
			// Statement; the bits differ from the ones set above, so adding them is the same as
			// combining them.
			forceExecute += FORCE_PLAINQUERY;
		}

		quoteIdentifiers = Configuration().getBoolean("Quote Identifiers");
		// Quoting is on unless the configuration turns it off explicitly.
		if (quoteIdentifiers == null) {
			quoteIdentifiers = true;
		}

		connectionCheck = Configuration().getString("Connection Check");
		if (connectionCheck == null) {			
			// With no configured check, the SQL sentence comes from the RSS driver; if that lookup
			// fails, connectionCheck stays null and is passed to JDBCConnection as such.
			try {
				connectionCheck = Context().getRssDriver().getSqlSentence(
						RssID.getInstance("CS:SQL.CS.Connection.IsValid"));
			} catch (CSException t) {
				// just ignore it
			}
		}
		
		jdbcAPI = new JDBCAPI(context);
	}

	public void close(boolean mustRollback) {
		// Each step has its own try, so the connection is still released when closing the
		// statement fails; both failures are dropped because close has no way to report them.
		try {
			closeStatement();
		} catch (Exception e) {
			// can't do anything ...
		}
		try {
			disconnect(mustRollback);
		} catch (Exception e) {
			// can't do anything ...
		}
	}

	protected JDBCAPI JDBC() {
		return jdbcAPI;
	}

	protected Connection getConnection() throws DDKException {
		// Lazy connect: the first caller that needs a JDBC connection opens it, and
		// releaseConnection resets the field to null so the next call reconnects.
		if (connection == null) {
			connect();
		}

		return connection;
	}

	protected void setCatalog(String catalog) throws SQLException, DDKException {
		// A null or empty catalog leaves both the connection and defaultCatalog untouched, so
		// resetCatalog then has nothing to restore.
		if (catalog == null || catalog.length() == 0) {
			return;
		}
		// The current catalog is saved before switching so that freeResources, through
		// resetCatalog, can put it back after a browse call.
		defaultCatalog = getConnection().getCatalog();
		getConnection().setCatalog(catalog);
	}

	private void resetCatalog() throws SQLException, DDKException {
		try {
			// The finally block clears the saved catalog even when restoring it throws, so a
			// failed restore is not attempted again on the next freeResources.
			if (defaultCatalog != null) {
				getConnection().setCatalog(defaultCatalog);
			}
		} finally {
			defaultCatalog = null;
		}
	}

	public void freeResources() throws DDKException {
		// Clears only per-result state; the statement and its metadata survive, which lets
		// nextResults call this and then read further results from the same statement.
		fieldBinding = null;
		specifiedOwner = null;
		specifiedIdentifier = null;
		multiresultset_processing = false;
		metadataRetrieved = false;
		queryExecuted = false;
		// Any rows added to a batch but not yet executed are no longer counted after this reset.
		batchSize = 0;
		try {
			if (resultSet != null) {
				resultSet.close();
				resultSet = null;
			}
			resetCatalog();
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	protected void closeStatement() throws SQLException, DDKException {
		// freeResources runs before the statement is closed, so the result set is closed before
		// the statement that owns it.
		metaData = null;
		parameterSet = null;
		freeResources();
		if (statement != null) {
			statement.close();
			statement = null;
		}
	}

	protected int getMiddlewareArrayFetchSize() throws DDKException,
			SQLException {
		// Probes a throwaway statement for the JDBC driver's own default fetch size, closing it in
		// finally even if the probe throws.
		int arraySize = 0;

		// try to get fetch size from connection
		Statement stmt = getConnection().createStatement();
		try {
			arraySize = stmt.getFetchSize();
		} finally {
			stmt.close();
		}
		// Zero or a negative value means the driver gives no default, so the "Array Fetch Size"
		// configuration becomes mandatory and its absence is an error.
		if (arraySize <= 0) {
			throw Context().Errors().getError(
					ErrorID.E_DRIVER_NOT_CAPABLE,
					"SBO parameter \"Array Fetch Size\" must be defined");
		}

		return arraySize;
	}

	protected boolean getLikeEscapeClause() throws SQLException, DDKException {
		boolean likeEscapeClause = false;
		try {
			// An unset setting gives a null Boolean, and unboxing it throws; that exception, like
			// any other error here, leads to the metadata fallback.
			likeEscapeClause = Configuration().getBoolean("LIKE Escape Clause");
		} catch (Exception e) {
			likeEscapeClause = getConnection().getMetaData()
					.supportsLikeEscapeClause();
		}

		return likeEscapeClause;
	}

	protected String getSearchStringEscape() throws SQLException, DDKException {
		// Computed once per driver instance; null means not yet computed, while "" means the
		// source has no escape character.
		if (searchEscape == null) {
			Boolean searchEscapeSupported = Configuration().getBoolean(
					"Escape Character Available");
			if (searchEscapeSupported != null && !searchEscapeSupported) {
				// The empty string tells getTables, getColumns and the procedure browsers to
				// filter owner and name rows in fetch, because names cannot be escaped in the
				// search pattern.
				searchEscape = "";
				return searchEscape;
			}
			
			searchEscape = Configuration().getString("Escape Character");
			if (searchEscape == null) {
				searchEscape = getConnection().getMetaData()
						.getSearchStringEscape();
			}
		}

		return searchEscape;
	}

	protected String getCatalogSeparator() throws SQLException, DDKException {
		// Cached like the escape string: configuration first, then database metadata, read once
		// per instance.
		if (catalogSeparator == null) {
			catalogSeparator = Configuration().getString("Catalog Separator");
			if (catalogSeparator == null) {
				catalogSeparator = getConnection().getMetaData()
						.getCatalogSeparator();
			}
		}

		return catalogSeparator;
	}

	protected String getIdentifierQuoteString() throws SQLException,
			DDKException {
		// Not cached: configuration and, failing that, metadata are read on every call, including
		// each getQuotedIdentifier call.
		String identifierQuoteString = Configuration().getString(
				"Identifier Quote String");
		if (identifierQuoteString == null) {
			identifierQuoteString = getConnection().getMetaData()
					.getIdentifierQuoteString();
		}

		return identifierQuoteString;
	}

	protected IdentifierCase getIdentifierCase() throws SQLException,
			DDKException {
		// A configured value must spell an IdentifierCase constant exactly, otherwise valueOf
		// throws IllegalArgumentException.
		String identifierCaseStr = Configuration().getString("Identifier Case");
		IdentifierCase identifierCase;
		if (identifierCaseStr == null) {
			// SensitiveCase is the result when metadata reports none of the three storage modes;
			// the checks run in the order lower, upper, mixed and the first true one wins.
			identifierCase = IdentifierCase.SensitiveCase;
			DatabaseMetaData metaData = getConnection().getMetaData();
			if (metaData.storesLowerCaseIdentifiers()) {
				identifierCase = IdentifierCase.LowerCase;
			} else if (metaData.storesUpperCaseIdentifiers()) {
				identifierCase = IdentifierCase.UpperCase;
			} else if (metaData.storesMixedCaseIdentifiers()) {
				identifierCase = IdentifierCase.MixedCase;
			}
		} else {
			identifierCase = IdentifierCase.valueOf(identifierCaseStr);
		}
		return identifierCase;
	}

	protected IdentifierCase getQuotedIdentifierCase() throws SQLException,
			DDKException {
		// Same resolution as getIdentifierCase, but for the quoted identifier storage flags of the
		// metadata.
		String identifierCaseStr = Configuration().getString(
				"Quoted Identifier Case");
		IdentifierCase identifierCase;
		if (identifierCaseStr == null) {
			identifierCase = IdentifierCase.SensitiveCase;
			DatabaseMetaData metaData = getConnection().getMetaData();
			if (metaData.storesLowerCaseQuotedIdentifiers()) {
				identifierCase = IdentifierCase.LowerCase;
			} else if (metaData.storesUpperCaseQuotedIdentifiers()) {
				identifierCase = IdentifierCase.UpperCase;
			} else if (metaData.storesMixedCaseQuotedIdentifiers()) {
				identifierCase = IdentifierCase.MixedCase;
			}
		} else {
			identifierCase = IdentifierCase.valueOf(identifierCaseStr);
		}
		return identifierCase;
	}

	protected void addTypeInfo(ResultSet infos) throws SQLException {
		// Records, per upper-cased TYPE_NAME, whether getTypeInfo marks the type as unsigned; a
		// later row with the same name overwrites an earlier one.
		boolean isUnsigned = infos.getBoolean("UNSIGNED_ATTRIBUTE");
		
		// A SQL NULL attribute makes getBoolean return false, so wasNull is the only way to tell
		// "not reported" from "signed".
		if (infos.wasNull()) {
			// no unsigned attribute reported: treat the type as unsigned
			isUnsigned = true;
		}
		
		// Non-numeric types are unsigned whatever the attribute says; for example INTEGER with
		// UNSIGNED_ATTRIBUTE false stays false, and VARCHAR becomes true.
		switch (infos.getInt("DATA_TYPE")) {
		case Types.BIGINT:
		case Types.DECIMAL:
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.INTEGER:
		case Types.NUMERIC:
		case Types.REAL:
		case Types.SMALLINT:
		case Types.TINYINT:
			break;
		default:
			isUnsigned = true;
			break;
		}
		
		// Keys are upper-cased with the English locale so lookups in isTypeUnsigned do not depend
		// on the default locale's case rules.
		typeInfo.put(infos.getString("TYPE_NAME").toUpperCase(Locale.ENGLISH), isUnsigned);
	}

	protected void retrieveTypeInfo() throws DDKException {
		// If getTypeInfo returns no rows the map stays empty and the metadata query is repeated on
		// each later call.
		if (typeInfo.isEmpty()) {
			// type information is not related to a particular table,
			// so it is kept in memory and reused
			try (ResultSet infos = getConnection().getMetaData().getTypeInfo()) {
				while (infos.next()) {
					addTypeInfo(infos);
				}
			} catch (SQLException e) {
				throw errorHandler.getErrors(e);
			}
		}
	}
	
	protected boolean isTypeUnsigned(int jdbcType, String typeName) {
		// The cached getTypeInfo answer wins; the switch below is used only for type names that
		// retrieveTypeInfo did not see.
		Boolean isUnsigned = typeInfo.get(typeName.toUpperCase(Locale.ENGLISH));
		if (isUnsigned != null) {
			return isUnsigned.booleanValue();
		}
		
		// Fallback by JDBC type: numeric types count as signed, everything else as unsigned,
		// matching addTypeInfo's default.
		switch (jdbcType) {
		case Types.BIGINT:
		case Types.DECIMAL:
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.INTEGER:
		case Types.NUMERIC:
		case Types.REAL:
		case Types.SMALLINT:
		case Types.TINYINT:
			return false;
		default:
			return true;
		}
	}

	protected long computePrecision(SQLType type, long precision, long displaySize) {
		// A nonzero precision from the database is kept; defaults are used only when it reports 0.
		if (precision != 0) {
			return precision;
		}
		// Integer defaults are the digit counts of each type's largest value, e.g. 32767 has 5
		// digits and 9223372036854775807 has 19; SQL_Integer with precision 0 therefore becomes
		// 10.
		if (type == SQLType.SQL_TinyInt) {
			precision = 3;
		} else if (type == SQLType.SQL_SmallInt) {
			precision = 5;
		} else if (type == SQLType.SQL_Integer) {
			precision = 10;
		} else if (type == SQLType.SQL_BigInt) {
			precision = 19;
		} else if (type == SQLType.SQL_Real) {
			precision = 8;
		} else if (type == SQLType.SQL_Double
				|| type == SQLType.SQL_Float) {
			precision = 17;
		} else if (type == SQLType.SQL_Numeric
				|| type == SQLType.SQL_Decimal) {
			if (precision == 0) {
				precision = displaySize;
			}
		} else {
			precision = displaySize;
		}
		
		return precision;
	}

	protected long computeDisplaySize(SQLType type, boolean isUnsigned, long columnSize, short scale)
			throws DDKException
	{
		// columnSize here is the precision that computePrecision already produced, so integer
		// widths start from those defaults.
		long displaySize = columnSize;
		if (type == SQLType.SQL_Float || type == SQLType.SQL_Real
				|| type == SQLType.SQL_Double) {
			displaySize = 28;
		} else if (type == SQLType.SQL_TinyInt
				|| type == SQLType.SQL_SmallInt
				|| type == SQLType.SQL_Integer
				|| type == SQLType.SQL_BigInt) {
			// one extra character for the sign of signed values
			if (isUnsigned == false) {
				displaySize += 1;
			}
		} else if (type == SQLType.SQL_Decimal
				|| type == SQLType.SQL_Numeric) {
			// A negative scale is treated as 0 and the size is raised to at least the scale before
			// 6 is added, so DECIMAL(10,2) gives 16.
			if (scale < 0) {
				scale = 0;
			}
			if (displaySize < scale) {
				displaySize = scale;
			}
			displaySize += 6;
		} else if (type == SQLType.SQL_TimeStamp) {
			// Minimum widths are enforced for date and time values: 23 for timestamps, 16 for
			// times and 11 for dates; larger sizes reported by the database are kept.
			if (displaySize < 23) {
				displaySize = 23;
			}
		} else if (type == SQLType.SQL_Time) {
			if (displaySize < 16) {
				displaySize = 16;
			}
		} else if (type == SQLType.SQL_Date) {
			if (displaySize < 11) {
				displaySize = 11;
			}
		} else if (type == SQLType.SQL_Xml) {
			// use the configured size for xml, if any
			long defaultSize = Context().Properties().getIntProperty(
					"XML_MAX_SIZE");
			// A nonzero XML_MAX_SIZE property always replaces the reported size; without it, an
			// unknown size of 0 becomes Integer.MAX_VALUE.
			if (defaultSize != 0) {
				displaySize = defaultSize;
			}
			else if (displaySize == 0) {
				displaySize = Integer.MAX_VALUE;
			}
		}
		return displaySize;
	}
	
	protected void normalizeDescription(DescriptionHolder description) throws DDKException {
		// a type preset by the caller is kept when the JDBC type cannot be mapped
		try {
			// A preset type of null makes an unmappable JDBC type fatal, while a preset such as
			// SQL_Unsupported only adds an E_NONSUPPORTED_TYPE error to the context and keeps the
			// preset.
			description.sqlType = JDBCToCSSQL(description.jdbcType, description.typeName);
		} catch (CSException e) {
			if (description.sqlType == null) {
				throw Context().Errors().getError(e);
			}
			Context().Errors().addError(
					Context().Errors().getError(
							ErrorID.E_NONSUPPORTED_TYPE, Integer.toString(description.jdbcType)));
		}

		// Precision must be computed before display size, because computeDisplaySize takes the new
		// precision as its column size.
		description.columnSize = computePrecision(description.sqlType, description.columnSize, description.displaySize);
		description.displaySize = computeDisplaySize(description.sqlType, description.isUnsigned,
				description.columnSize, description.decimalDigits);
	}

	protected int CSToJDBCSQL(SQLType sqlType) throws DDKException {
		// Used by setParameter for explicitly typed parameters; any type not listed, including
		// SQL_Default, raises E_NONSUPPORTED_TYPE.
		switch (sqlType) {
		case SQL_Char:
			return Types.CHAR;

		case SQL_VarChar:
			return Types.VARCHAR;

		case SQL_LongVarChar:
			return Types.LONGVARCHAR;

		case SQL_Binary:
			return Types.BINARY;

		case SQL_VarBinary:
			return Types.VARBINARY;

		case SQL_LongVarBinary:
			return Types.LONGVARBINARY;

		case SQL_Bit:
			return Types.BIT;

		case SQL_TinyInt:
			return Types.TINYINT;

		case SQL_SmallInt:
			return Types.SMALLINT;

		case SQL_Integer:
			return Types.INTEGER;

		case SQL_BigInt:
			return Types.BIGINT;

		case SQL_Decimal:
			return Types.DECIMAL;

		case SQL_Numeric:
			return Types.NUMERIC;

		case SQL_Real:
			return Types.REAL;

		case SQL_Float:
			return Types.FLOAT;

		case SQL_Double:
			return Types.DOUBLE;

		case SQL_Time:
			return Types.TIME;

		case SQL_Date:
			return Types.DATE;

		case SQL_TimeStamp:
			return Types.TIMESTAMP;

		default:
			throw Context().Errors().getError(ErrorID.E_NONSUPPORTED_TYPE,
					sqlType.toString());
		}
	}

	protected int ClassToJDBCSQL(Class<?> classID) throws DDKException {
		// Picks the JDBC type for setNull from a parameter's Java class; classes are compared
		// exactly, so subclasses and classes not listed raise E_NONSUPPORTED_TYPE.
		if (classID == String.class) {
			return Types.CHAR;
		} else if (classID == byte[].class) {
			return Types.BINARY;
		} else if (classID == Byte.class) {
			return Types.TINYINT;
		} else if (classID == Short.class) {
			return Types.SMALLINT;
		} else if (classID == Integer.class) {
			return Types.INTEGER;
		} else if (classID == Long.class) {
			return Types.BIGINT;
		} else if (classID == Float.class) {
			return Types.FLOAT;
		} else if (classID == Double.class) {
			return Types.DOUBLE;
		} else if (classID == java.sql.Date.class) {
			return Types.DATE;
		} else if (classID == java.sql.Time.class) {
			return Types.TIME;
		} else if (classID == java.sql.Timestamp.class) {
			return Types.TIMESTAMP;
		}
		throw Context().Errors().getError(ErrorID.E_NONSUPPORTED_TYPE,
				classID.toString());
	}

	public void connectionProfile(ProfileLogger connectionProfile)
			throws DDKException {
		try {
			// ping makes sure a connection exists before its metadata is read.
			ping();

			connectionProfile
					.writeInformation("Middleware and DBMS Configuration");

			DatabaseMetaData dbInfos = getConnection().getMetaData();
			String driverName = dbInfos.getDriverName();
			connectionProfile.writeInformation("Driver name", driverName);
			String driverVersion = dbInfos.getDriverVersion();
			connectionProfile.writeInformation("Driver version", driverVersion);
			String dbmsName = dbInfos.getDatabaseProductName();
			connectionProfile.writeInformation("DBMS name", dbmsName);
			String dbmsVersion = dbInfos.getDatabaseProductVersion();
			connectionProfile.writeInformation("DBMS version", dbmsVersion);
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	// Driver Property Set
	private void setIsolation() throws DDKException, SQLException {
		// The configured name is looked up exactly as written among the four keys of
		// isolationCodes, so spelling and case must match them.
		String isolationLevel = Configuration().getString(
				"Transaction Isolation Level");
		if (isolationLevel == null)
			return;

		Integer isolation = isolationCodes.get(isolationLevel);
		getConnection().setTransactionIsolation(isolation.intValue());
		// Warnings raised by the isolation change are checked on the connection right after
		// setting it.
		errorHandler.checkWarnings(getConnection());
	}

	private void setAutoCommit() throws DDKException, SQLException {
		TransactionType transactionType = (TransactionType) Context()
				.Properties().getProperty("TRANSACTION_TYPE");
		// With TransactionType.None the driver's autocommit default is left as is; AutoCommit
		// turns it on and any other type turns it off.
		if (transactionType != TransactionType.None) {
			getConnection().setAutoCommit(
					transactionType == TransactionType.AutoCommit);
		}
	}

	private boolean setLocale(String locale, RssID id, String errorMsg)
			throws DDKException {
		// Returns true when there is nothing to set or the statement was attempted, even if it
		// failed, since an SQL failure only adds a warning; false means the RSS driver has no
		// sentence for this id.
		if (locale == null || locale.length() == 0) {
			return true;
		}
		String localeSet;
		ArgumentSet args = ArgumentSet.getInstance();
		args.add(Argument.getInstance(locale));

		try {
			localeSet = Context().getRssDriver().getSqlSentence(id, args);
		} catch (CSException e) {
			return false;
		}

		try (Statement stmt = errorHandler.checkWarnings(getConnection()
				.createStatement())) {
			stmt.executeUpdate(localeSet);
			errorHandler.checkWarnings(stmt);
		} catch (SQLException e) {
			Context().getErrors().addWarning(
					"session not set for " + errorMsg + "'" + locale + "'");
		}
		return true;
	}

	protected void setLocale() throws DDKException {
		try {
			// If the combined language and country sentence exists (or the locale id is empty), it
			// is the only one tried; otherwise country and language are set separately.
			if (setLocale(
					LocaleDescriptor.MakeLocaleID(Context().Properties()
							.getLocale().Language(), Context().Properties()
							.getLocale().Country()),
					RssID.getInstance("CS:SQL.CS.Environment.Locale.Set"),
					"Locale"))
				return;
			
			setLocale(Context().Properties().getLocale().Country(),
					RssID.getInstance("CS:SQL.CS.Environment.Country.Set"),
					"Country");
			setLocale(Context().Properties().getLocale().Language(),
					RssID.getInstance("CS:SQL.CS.Environment.Language.Set"),
					"Language");
		} catch (CSException e) {
			throw Context().Errors().getError(e);
		}
	}

	private void setDateFormat(String dateFormat, RssID id, String errorMsg)
			throws DDKException, SQLException {
		// Unlike setLocale, a missing SQL sentence here is an E_DRIVER_NOT_CAPABLE error, and SQL
		// failures propagate instead of becoming warnings.
		if (dateFormat == null || dateFormat.length() == 0) {
			return;
		}
		String setDate;
		ArgumentSet args = ArgumentSet.getInstance();
		args.add(Argument.getInstance(dateFormat));

		try {
			setDate = Context().getRssDriver().getSqlSentence(id, args);
		} catch (CSException e) {
			throw Context().Errors().getError(
					ErrorID.E_DRIVER_NOT_CAPABLE, errorMsg);
		}

		try (Statement stmt = errorHandler.checkWarnings(getConnection()
				.createStatement())) {
			stmt.executeUpdate(setDate);
			errorHandler.checkWarnings(stmt);
		}
	}

	// Jdbc Connection
	protected DriverWrapper getJDBCDriver(String url) throws DDKException {
		// the wrapper is created once and shared by all driver instances

		if (jdbcWrapper != null) {
			return jdbcWrapper;
		}

		// Locking on the class object, plus the volatile field and a second check inside the lock,
		// lets only one thread create the wrapper; later callers get it without locking and their
		// url and CLASS values are ignored.
		synchronized (this.getClass()) {
			if (jdbcWrapper != null) {
				return jdbcWrapper;
			}

			// The wrapper class name comes from the driver configuration, while the JDBC driver
			// class comes from the CLASS entry of the connection credentials.
			String wrapperClass = Configuration().getString("JDBC Wrapper");
			if (wrapperClass == null) {
				throw Context().Errors().getError(
						ErrorID.E_CLASS_LOAD_FAILED, "Unknown JDBC Wrapper");
			}

			String jdbcClass = (String) Context().getCredentials().get("CLASS");
			DriverWrapper wrapper;
			// Each kind of loading failure is mapped to its own error id, so the error tells apart
			// a missing class, a broken dependency and a failed constructor.
			try {
				wrapper = (DriverWrapper) Class.forName(wrapperClass)
						.newInstance();
			} catch (ClassNotFoundException e) {
				throw Context().Errors().getError(
						ErrorID.E_CLASS_NOT_FOUND, wrapperClass, e);
			} catch (NoClassDefFoundError e) {
				throw Context().Errors().getError(
						ErrorID.E_CLASS_LOAD_FAILED, wrapperClass, e);
			} catch (Exception e) {
				throw Context().Errors().getError(
						ErrorID.E_CLASS_INSTANTIATION_FAILED, wrapperClass, e);
			}
			try {
				wrapper.initialize(jdbcClass, url);
			} catch (ClassNotFoundException e) {
				throw Context().Errors().getError(
						ErrorID.E_CLASS_NOT_FOUND, jdbcClass, e);
			} catch (NoClassDefFoundError e) {
				throw Context().Errors().getError(
						ErrorID.E_CLASS_LOAD_FAILED, jdbcClass, e);
			} catch (SQLException e) {
				throw errorHandler.getErrors(e);
			} catch (Exception e) {
				throw Context().Errors().getError(
						ErrorID.E_CLASS_INSTANTIATION_FAILED, jdbcClass, e);
			}

			// The field is assigned only after initialize succeeds, so a failed initialization
			// leaves it null and the next call tries again.
			return jdbcWrapper = wrapper;
		}
	}

	protected Properties getConnectionProperties() throws DDKException {
		// Starts from the configured "Driver Properties" object, or an empty set when none is
		// configured.
		Properties properties = (Properties) Configuration().getObject(
				"Driver Properties");
		if (properties == null) {
			properties = new Properties();
		}

		Map<String, Object> credentials = Context().getCredentials();
		Object authenticationMode = credentials.get("AUTHENTICATION_MODE");
		// ConfiguredIdentity and DatabaseMapping send user and password, CallerImpersonation sends
		// only the SSO token, and any other mode, including a missing one, is rejected.
		if (authenticationMode == AuthenticationMode.ConfiguredIdentity
				|| authenticationMode == AuthenticationMode.DatabaseMapping) {
			properties.setProperty("user", (String) credentials.get("USER"));
			properties.setProperty("password", (String) credentials.get("PASSWORD"));
		}
		else if (authenticationMode == AuthenticationMode.CallerImpersonation){
			properties.setProperty("SSO_TOKEN", (String) credentials.get("SSO_TOKEN"));
		}
		else{
			throw Context().Errors().getError(
					ErrorID.E_DRIVER_NOT_CAPABLE, "Authentication Mode=" + authenticationMode);
		}

		String connectProperties = null;
		try {
			// Errors reading CONN_PROPERTIES are ignored and treated as an unset value.
			connectProperties = Context().getProperties().getStringProperty(
					"CONN_PROPERTIES");
		} catch (DDKException e) {
		}
		if (connectProperties != null && connectProperties.length() > 0) {
			// Comma-separated key=value pairs: "a=1,b=2" sets a to 1 and b to 2, while "a" or
			// "a=1=2" is rejected; pairs set here replace earlier entries with the same key, user
			// and password included.
			String[] connectPropertyTable = connectProperties.split(",");

			for (String connectProperty : connectPropertyTable) {
				String[] keyValue = connectProperty.split("=");

				if (keyValue.length != 2) {
					throw Context().Errors().getError(
							ErrorID.E_BAD_CONNECT_STRING, "CONN_PROPERTIES");
				}

				properties.setProperty(keyValue[0], keyValue[1]);
			}
		}
		
		boolean pvlAvailable=false;
		try{
			// Any failure, including the unboxing of an unset value, leaves PVL unavailable, so
			// the locale property is added only on an explicit true.
			pvlAvailable = Context().getConfiguration().getBoolean("PVL Available");
		}catch(Throwable e1){
		}
		
		if (pvlAvailable) {
			properties.setProperty("locale", Context().Properties().getLocale().MakeLocaleID());
		}
		
		return properties;
	}

	private boolean createConnection() throws DDKException {
		// Create or get connection from pool
		try {
			Map<String, Object> credentials = Context().getCredentials();
			try {
				// properties and url are stored in fields because createCSJDBCConnection reads
				// them from there, not from arguments.
				properties = getConnectionProperties();

				url = (String) credentials.get("URL");

				if (url == null) {
					throw Context().Errors().getError(
							ErrorID.E_BAD_CONNECT_STRING, "URL");
				}
			} catch (DDKException e) {
				throw e;
			} catch (Exception e) {
				// A DDKException wrapped as the cause of another exception is rethrown as is, so
				// its original error id is kept.
				if (e.getCause() instanceof DDKException) {
					throw (DDKException) e.getCause();
				}

				throw Context().Errors().getError(
						ErrorID.E_BAD_CONNECT_STRING, e);
			}

			// The key identifies equivalent connections in the pool, and connect later uses it to
			// remove a bad pooled connection.
			key = JDBCConnection.computeKey(url, properties);

			jdbcConnection = getConnectionFromPool();

			boolean connectionFromPool = true;
			if (jdbcConnection == null) {
				jdbcConnection = createCSJDBCConnection();
				connectionFromPool = false;
			}
			return connectionFromPool;
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	private JDBCConnection getConnectionFromPool() throws DDKException {

		// A POOL_TIME of 0 disables pooling entirely and this returns null without touching the
		// pool.
		int poolTime = Context().Properties().getIntProperty("POOL_TIME");
		boolean sharedConnection = Context().Properties().getBooleanProperty(
				"SHARED_CONNECTION");

		if (poolTime != 0) {
			jdbcConnection = (JDBCConnection) connectionPool().acquire(key,
					sharedConnection);
			if (jdbcConnection != null) {
				// A reused connection gets the current pool time as its duration, and the
				// connection field is set so later calls use it directly.
				jdbcConnection.setDuration(poolTime);
				connection = jdbcConnection.getConnection();
			}
			return jdbcConnection;
		}
		return null;
	}

	protected JDBCConnection createCSJDBCConnection() throws DDKException,
			SQLException {
		// Reads the pooling properties again, since the pool-miss path may reach here without
		// getConnectionFromPool having pooled anything.
		int poolTime = Context().Properties().getIntProperty("POOL_TIME");
		boolean sharedConnection = Context().Properties().getBooleanProperty(
				"SHARED_CONNECTION");

		Connection dbConnection = createJavaJDBCConnection(url, properties,
				Context().getCredentials().get("AUTHENTICATION_MODE") == AuthenticationMode.CallerImpersonation);
		jdbcConnection = new JDBCConnection(key, poolTime, connectionCheck,
				dbConnection);

		// Only shared connections are added to the pool here; an unshared one is still passed to
		// the pool's release later by releaseConnection whenever POOL_TIME is nonzero.
		if (poolTime != 0 && sharedConnection) {
			connectionPool().add(jdbcConnection);
		}

		connection = jdbcConnection.getConnection();

		return jdbcConnection;
	}

	
	
	protected Connection createJavaJDBCConnection(String url,
			Properties properties, boolean useSSOKerberos) throws DDKException,
			SQLException {
		// The shared wrapper is created on first use with this URL; later instances reuse it
		// whatever URL they pass.
		DriverWrapper driverWrapper = getJDBCDriver(url);

		Connection dbConnection;
		if (useSSOKerberos){
			// Caller impersonation needs the "SSO Available" configuration flag; without it the
			// connection is refused before any credential is fetched.
			if (!Configuration().getBoolean("SSO Available")){				
				throw Context().Errors().getError(ErrorID.E_DRIVER_NOT_CAPABLE,
						"CallerImpersonation is not supported!");
			}
			
			Subject subject = null;
			try{

				GSSCredential gssCredential = getSSOService().getGSSCredential(properties.getProperty("SSO_TOKEN"));
				GSSName gssName= gssCredential.getName();
				// GSSUtil.createSubject is looked up by name via reflection and fed the credential
				// for the SSO token, to build a Subject holding its principal.
				Class gssUtilCls =  Class.forName("com.sun.security.jgss.GSSUtil");
				Method createSubjectMethod = gssUtilCls.getMethod("createSubject", new Class[] { GSSName.class, GSSCredential.class });
				subject = (Subject)createSubjectMethod.invoke(null, new Object[] { gssName, gssCredential });
			}
			// failures are only logged, the connection is attempted anyway
			catch (Throwable e) {
				logger.throwing(e);
			}
			
			// The Subject and the two system properties that configure JAAS login and Kerberos are
			// logged, to help diagnose a failed login.
			logger.info("Subject [" + (subject == null ? null : subject.getPrincipals()) + "]");
			logger.info("System property java.security.auth.login.config [" +System.getProperty("java.security.auth.login.config")+"]");
			logger.info("System property java.security.krb5.conf [" +System.getProperty("java.security.krb5.conf")+"]");
			
			// The JDBC login runs inside Subject.doAs so the driver can pick up the Kerberos
			// credentials; if building the Subject failed above, it runs with a null subject.
			dbConnection = (Connection)Subject.doAs(subject, new JDBCLogin(driverWrapper, url, properties));
		}
		else{
			dbConnection = driverWrapper.getConnection(url, properties);
		}
	
		// The raw connection's warnings are checked, then JDBC() wraps it, and the wrapped
		// connection is what the rest of the driver uses.
		return JDBC().getConnection(errorHandler.checkWarnings(dbConnection));
	}
	
	protected SSOService getSSOService(){
		// Loaded on first use and then cached; after a failure the field stays null, so the next
		// call tries again.
		if (ssoService == null){
			try{					
				 File file = new File(System.getProperty(CS_DIRECTORY) + File.separator
							+ "java" + File.separator + CS_SSO_JAR).getCanonicalFile();
				 // If the jar is not in the first directory, the second path is used without
				 // checking whether it exists there either.
				 if (!file.exists()){
					 file = new File(System.getProperty(CS_BOE_DIRECTORY) + File.separator
								+ "java" + File.separator + CS_SSO_JAR).getCanonicalFile();
				 }
				 
				 URL[] urls = new URL[1];
				 urls[0] = file.toURL();
				 		 
				 // The jar gets its own class loader whose parent is this class's loader, so the
				 // SSO classes can see the interfaces loaded here.
				 URLClassLoader clsLoader = new URLClassLoader(urls, this.getClass().getClassLoader());
				 
				 Class<?> credentialClass = Class.forName("com.sap.connectivity.sso.BOESSOService", true, clsLoader);
		         Method creator = credentialClass.getMethod("getInstance", (Class<?>[]) null);
		         
		         // The service is obtained through the static getInstance method of the loaded
		         // class rather than through a constructor.
		         ssoService = (SSOService) creator.invoke(null, (Object[]) null);
			}
			catch(ClassNotFoundException e){
				ssoService = null;
				logger.throwing(e);	
			} catch (SecurityException e) {
				ssoService = null;
				logger.throwing(e);	
			} catch (NoSuchMethodException e) {
				ssoService = null;
				logger.throwing(e);	
			} catch (IllegalArgumentException e) {
				ssoService = null;
				logger.throwing(e);	
			} catch (IllegalAccessException e) {
				ssoService = null;
				logger.throwing(e);	
			} catch (InvocationTargetException e) {
				ssoService = null;
				logger.throwing(e);	
			} catch (MalformedURLException e) {
				ssoService = null;
				logger.throwing(e);	
			} catch (IOException e) {
				ssoService = null;
				logger.throwing(e);	
			}
		}
		return ssoService;
	}

	private void releaseConnection() throws DDKException {
		try {
			if (jdbcConnection != null) {

				int poolTime = Context().Properties().getIntProperty(
						"POOL_TIME");

				// Nonzero POOL_TIME hands the connection back to the pool; otherwise it is closed
				// outright.
				if (poolTime != 0) {
					connectionPool().release(jdbcConnection);
				} else {
					jdbcConnection.closeConnection();
				}

				// Clearing both fields makes the next getConnection or ping open a fresh
				// connection.
				jdbcConnection = null;
				connection = null;
			}
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	public void connect() throws DDKException {
		boolean connected = false;

		// Loops only when a pooled connection fails session setup with an SQLSTATE of class 08;
		// that connection is removed from the pool and another is acquired or created.
		while (!connected) {

			boolean connFromPool = createConnection();
			// Set before setup so that any path other than the pooled-failure case leaves the
			// loop, whether by success or by an exception.
			connected = true;
			try {
				setgetConnectionProperties();
			} catch (CSException e) {
				throw Context().Errors().getError(e);
			} catch (SQLException e) {
				// A failure on a newly created connection is never retried, so a database that
				// cannot be reached gives an error instead of an endless loop.
				if (isAConnectionFailure(e) && connFromPool) {
					// pool contains a bad connection, so we remove it
					connectionPool().remove(key, jdbcConnection);
					connected = false;
				} else {
					throw errorHandler.getErrors(e);
				}
			}
		}
	}

	private void setgetConnectionProperties() throws DDKException,
			SQLException, CSException {

		// The session is configured first (locale, date, time and timestamp formats, isolation,
		// autocommit); then capabilities are read and stored as context properties, all with the
		// same flag value 8.
		setLocale();

		setDateFormat(Context().Properties().getLocale().DateFormat(),
				RssID.getInstance("CS:SQL.CS.Environment.DateFormat.Set"),
				"DateFormat");
		setDateFormat(Context().Properties().getLocale().TimeFormat(),
				RssID.getInstance("CS:SQL.CS.Environment.TimeFormat.Set"),
				"TimeFormat");
		setDateFormat(
				Context().Properties().getLocale().TimeStampFormat(),
				RssID.getInstance("CS:SQL.CS.Environment.TimeStampFormat.Set"),
				"TimeStampFormat");

		setIsolation();

		setAutoCommit();

		int arraySize = arrayFetchSize();
		// A fetch size of 0 means none is configured, so the driver's default is used and stored;
		// if the driver has no default either, getMiddlewareArrayFetchSize raises an error.
		if (arraySize == 0) {
			arraySize = getMiddlewareArrayFetchSize();
			setArrayFetchSize(arraySize);
		}

		String info = getCatalogSeparator();
		// Empty or null capability strings are not published, leaving any value already in the
		// context properties unchanged.
		if (info != null && info.length() != 0) {
			Context().Properties().setStringProperty("CATALOG_SEPARATOR",
					(byte) 8, info);
		}

		info = getIdentifierQuoteString();
		if (info != null && info.length() != 0) {
			Context().Properties().setStringProperty(
					"IDENTIFIER_QUOTE_STRING", (byte) 8,
					info);
		}

		info = getSearchStringEscape();
		if (info != null && info.length() != 0) {
			Context().Properties().setStringProperty("SEARCH_PATTERN_ESCAPE",
					(byte) 8, info);
		}

		boolean flag = getLikeEscapeClause();
		Context().Properties().setBooleanProperty("LIKE_ESCAPE_CLAUSE",
				(byte) 8, flag);

		Context().Properties().setProperty("IDENTIFIER_CASE",
				(byte) 8, getIdentifierCase());
		Context().Properties().setProperty("QUOTED_IDENTIFIER_CASE",
				(byte) 8, getQuotedIdentifierCase());
	}

	private boolean isAConnectionFailure(SQLException sqlException) {
		// Check if the failure is caused by the network connection
		String sqlState = sqlException.getSQLState();
		// The check is on the SQLSTATE class only, so for example "08S01" and "08006" both count
		// as connection failures, while a null state does not.
		if (sqlState != null
				&& sqlState
						.startsWith(JDBCDriver.SQLSTATE_CONNECTION_FAILURE_CLASS)) {
			return true;
		}
		return false;
	}

	public DDKException getErrors(SQLException sqlException) {
		return errorHandler.getErrors(sqlException);
	}

	public void disconnect() throws DDKException {
		disconnect(false);
	}

	protected void disconnect(boolean mustRollback) throws DDKException {
		// A rollback is attempted only when asked and when the pool grants the lock on this
		// connection; rollback itself does nothing unless the transaction type is Transactional.
		if (mustRollback && connectionPool().tryLock(jdbcConnection))
			rollback();
		releaseConnection();
	}

	public void ping() throws DDKException {
		// Connects only when there is no connection; an existing one is not tested.
		if (jdbcConnection == null) {
			connect();
		}
	}

	public void abort(boolean actionInProgress) throws DDKException {
		try {
			// Cancels only when an action is in progress; otherwise the call does nothing.
			if (actionInProgress) {
				statement.cancel();
				errorHandler.checkWarnings(statement);
			}
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	protected void configureStatement() throws SQLException, DDKException {
		// Fetch size, row limit and timeout are applied only where the base class reports support,
		// with warnings checked after each call.
		if (arrayFetchSupported()) {
			statement.setFetchSize(arrayFetchSize());
			errorHandler.checkWarnings(statement);
		}
		if (maxRowsSupported()) {
			statement.setMaxRows(maxRows());
			errorHandler.checkWarnings(statement);
		}
		if (queryTimeOutSupported()) {
			statement.setQueryTimeout(queryTimeOut());
			errorHandler.checkWarnings(statement);
		}
	}

	protected void setParameter(int index, Parameter parameter)
			throws SQLException, DDKException {
		PreparedStatement stmt = (PreparedStatement) statement;
		// A null value is bound with a JDBC type derived from its Java class, since setNull needs
		// a type even without a value.
		if (parameter.isNull()) {
			stmt.setNull(index, ClassToJDBCSQL(parameter.getObjectClass()));
		} else {
			// SQL_Default lets the JDBC driver infer the type from the object; any other type is
			// converted by CSToJDBCSQL and may raise E_NONSUPPORTED_TYPE.
			if (parameter.getSQLType() == SQLType.SQL_Default) {
				stmt.setObject(index, parameter.getObject());
			} else {
				stmt.setObject(index, parameter.getObject(),
						CSToJDBCSQL(parameter.getSQLType()));
			}
		}
		errorHandler.checkWarnings(statement);
	}

	protected boolean setParameters() throws DDKException {
		try {
			// Parameters are bound by position starting at 1, in the order the parameter set
			// iterates them.
			int index = 1;
			for (Iterator<com.businessobjects.connectionserver.datasources.ddk.Parameter> iter = parameterSet.iterator(); iter
					.hasNext();) {
				Parameter parameter = (Parameter) iter.next();
				setParameter(index, parameter);
				index++;
			}
			// atLastRow tells executePreparedStatement to flush a pending batch even when it is
			// not full.
			return parameterSet.atLastRow();
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	protected void executePreparedStatement(boolean needBindExecution)
			throws SQLException, DDKException {
		// A non-null return marks a traced call that must be ended by
		// Interceptors.afterOutgoingCall after the statement runs.
		String serializeCall = jdbcAPI.setPassportToDB("executeStatement:",
				connection);

		PreparedStatement preStat = (PreparedStatement) statement;

		// do batch execution if property active
		if (Context().Properties().getBooleanProperty("BATCH_EXECUTION")) {
			preStat.addBatch();
			batchSize++;

			// Example with ARRAY_BIND_SIZE 3 and 7 rows: executeBatch runs after rows 3, 6 and 7,
			// the last one because needBindExecution is true.
			if (batchSize == Context().Properties().getIntProperty(
					"ARRAY_BIND_SIZE")
					|| needBindExecution) {
				int updateArray[] = preStat.executeBatch();
				batchSize = 0;
				updateCount = 0;
				// The update count is the sum over the batch; a total of 0 is treated as a query
				// result, so updateCount becomes -1 and the statement's result set is taken.
				for (int updateNumber : updateArray) {
					updateCount += updateNumber;
				}

				if (updateCount == 0) {
					updateCount = -1;
					resultSet = statement.getResultSet();
				} else {
					resultSet = null;
				}
			} else {
				// Between batch flushes nothing has run yet, so callers see 0 updates and no
				// result set.
				updateCount = 0;
				resultSet = null;
			}
		} else {
			// Use the statement execute() method
			if (preStat.execute()) {
				resultSet = statement.getResultSet();
				updateCount = -1;
			} else {
				updateCount = statement.getUpdateCount();
				resultSet = null;
			}
		}

		// Marks the statement as run so that execute() does not run it again after getColumnCount
		// has already executed it.
		queryExecuted = true;

		if (serializeCall != null) {
			Interceptors.afterOutgoingCall(serializeCall,
					JDBCDriver.INTROSCOPE_NO_ERROR_MSG);
		}
	}

	protected void executePreparedQuery() throws DDKException {
		try {
			boolean bindExecution = false;
			if (parameterSet != null) {
				bindExecution = setParameters();
			}

			executePreparedStatement(bindExecution);
			errorHandler.checkWarnings(statement);
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	private int getResultSetType() throws DDKException {
		// A context property of -1 falls back to the configured value, which is itself -1 when the
		// configuration set nothing.
		int rsltType = Context().getProperties().getIntProperty(
				"JDBC_RESULTSET_TYPE");
		if (rsltType == -1) {
			rsltType = jdbcResultSetType;
		}

		return rsltType;
	}
	
	private int getResultSetConcurrency() throws DDKException {
		int concurrencyType = Context().getProperties().getIntProperty(
				"JDBC_RESULTSET_CONCURRENCY");
		if (concurrencyType == -1) {
			concurrencyType = jdbcResultSetConcurrency;
		}

		return concurrencyType;
	}
	
	public void prepare(String query) throws DDKException {
		try {
			// Closing the previous statement also resets every per-query flag and filter before
			// the new query is set up.
			closeStatement();

			int rsltType = getResultSetType();
			int concurrencyType = getResultSetConcurrency();

			// Without FORCE_PLAINQUERY the query is only prepared and its columns come from the
			// prepared statement's metadata, without executing it.
			if ((forceExecute & FORCE_PLAINQUERY) == 0) {
				// -1 for both means no result set type or concurrency is configured, so the driver
				// defaults are used. A -1 beside a configured value stands for the JDBC default.
				if (rsltType == -1 && concurrencyType == -1) {
					statement = errorHandler.checkWarnings(getConnection()
							.prepareStatement(query));
				} else {
					statement = errorHandler.checkWarnings(getConnection()
							.prepareStatement(query, rsltType == -1 ? ResultSet.TYPE_FORWARD_ONLY : rsltType,
									concurrencyType == -1 ? ResultSet.CONCUR_READ_ONLY : concurrencyType));
				}
				metaData = ((PreparedStatement) statement).getMetaData();
				metadataRetrieved = true;
				configureStatement();
			} else {
				// Plain mode runs the query at once; queryExecuted is set so the next execute()
				// skips it, and an update statement leaves metaData null so getColumnCount reports
				// 0.
				if (rsltType == -1 && concurrencyType == -1) {
					statement = errorHandler.checkWarnings(getConnection().createStatement());
				} else {
					statement = errorHandler.checkWarnings(
							getConnection().createStatement(rsltType == -1 ? ResultSet.TYPE_FORWARD_ONLY : rsltType,
									concurrencyType == -1 ? ResultSet.CONCUR_READ_ONLY : concurrencyType));
				}

				configureStatement();
				if (statement.execute(query)) {
					resultSet = statement.getResultSet();
					updateCount = -1;
				} else {
					updateCount = statement.getUpdateCount();
					resultSet = null;
				}

				errorHandler.checkWarnings(statement);
				queryExecuted = true;
				if (resultSet != null) {
					metaData = resultSet.getMetaData();
					errorHandler.checkWarnings(resultSet);
				}
				metadataRetrieved = true;
			}
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	public void prepare(String query, ParameterSet parameterSet)
			throws DDKException {
		try {
			closeStatement();

			// The parameter set is kept for setParameters, which binds it when the statement
			// actually runs.
			this.parameterSet = parameterSet;

			int rsltType = getResultSetType();
			int concurrencyType = getResultSetConcurrency();

			if (rsltType == -1 && concurrencyType == -1) {
				statement = errorHandler.checkWarnings(getConnection()
						.prepareStatement(query));
			} else {
				statement = errorHandler.checkWarnings(getConnection()
						.prepareStatement(query, rsltType == -1 ? ResultSet.TYPE_FORWARD_ONLY : rsltType,
								concurrencyType == -1 ? ResultSet.CONCUR_READ_ONLY : concurrencyType));
			}

			// With FORCE_PARAMS, metadata is not read from the prepared statement, so
			// getColumnCount executes the statement to obtain it.
			if ((forceExecute & FORCE_PARAMS) == 0) {
				metaData = ((PreparedStatement) statement).getMetaData();
				metadataRetrieved = true;
			}
			configureStatement();
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	protected String getQuotedIdentifier(String identifier)
			throws SQLException, DDKException {
		String quote = getIdentifierQuoteString();
		// Identifiers are left as they are when quoting is off, the quote string is empty, or the
		// identifier already begins with the quote.
		if (quoteIdentifiers && quote != null && quote.length() != 0
				&& !identifier.startsWith(quote)) {
			// With quote " the name Sales becomes " + normalizeIdentifier(", null, Sales) + ".
			return quote
					+ normalizeIdentifier(quote, null, identifier)
					+ quote;
		} else {
			return identifier;
		}
	}

	protected String getProcedureQualifiedName(String qualifier,
			String owner, String name) throws SQLException, DDKException {
		StringBuffer qname = new StringBuffer();
		// With separator "." and quote ", qualifier db, empty owner and name p give "db".."p": an
		// empty owner after a qualifier still gets its separator.
		if (qualifiersAvailable() && qualifier != null
				&& qualifier.length() > 0) {
			qname.append(getQuotedIdentifier(qualifier));
			qname.append(getCatalogSeparator());
		}
		if (ownersAvailable()) {
			if (owner != null && owner.length() > 0) {
				qname.append(getQuotedIdentifier(owner));
				qname.append(getCatalogSeparator());
			} else if (qname.length() > 0) {
				// Call procedure to null owner
				qname.append(getCatalogSeparator());
			}
		}
		qname.append(getQuotedIdentifier(name));

		return qname.toString();
	}

	protected String formatProcedure(String name, ParameterSet parameters)
			throws DDKException {
		String rssID = "CS:SQL.CS.StoredProcs.ProcedureCall.Simple.jdbc";
		ArgumentSet args = ArgumentSet.getInstance();
		args.add(Argument.getInstance(name));
		if (parameters != null && parameters.size() > 0) {
			rssID = "CS:SQL.CS.StoredProcs.ProcedureCall.WithParam.jdbc";
			String param = ", ?";
			String params = "?";
			// Builds one placeholder per parameter: 3 parameters give "?, ?, ?", and a single one
			// gives "?".
			for (int i = parameters.size() - 1; i != 0; i--) {
				params = params + param;
			}
			args.add(Argument.getInstance(params));
		}
		try {
			return Context().getRssDriver().getSqlSentence(RssID.getInstance(rssID), args);
		} catch (CSException e) {
			// A missing call template means this source cannot call procedures, so it is reported
			// as E_DRIVER_NOT_CAPABLE instead of a lookup error.
			if (e.ID() == ErrorID.E_RSSID_NOT_FOUND) {
				throw Context().Errors().getError(
						ErrorID.E_DRIVER_NOT_CAPABLE, e);
			}
			throw Context().Errors().getError(e);
		}
	}

	public void prepareCall(String qualifier, String owner,
			String procedureName) throws DDKException {
		prepareCall(qualifier, owner, procedureName, null);
	}

	public void prepareCall(String qualifier, String owner,
			String procedureName, ParameterSet parameterSet)
			throws DDKException {
		try {
			closeStatement();

			this.parameterSet = parameterSet;
			// The name is built before the statement is created, since the call text
			// formatProcedure returns embeds it.
			String qName = getProcedureQualifiedName(qualifier, owner,
					procedureName);

			int rsltType = getResultSetType();
			int concurrencyType = getResultSetConcurrency();

			String procedure = formatProcedure(qName, parameterSet);

			if (rsltType == -1 && concurrencyType == -1) {
				statement = errorHandler.checkWarnings(getConnection().prepareCall(procedure));
			} else {
				statement = errorHandler.checkWarnings(getConnection().prepareCall(procedure,
						rsltType == -1 ? ResultSet.TYPE_FORWARD_ONLY : rsltType, concurrencyType == -1 ? ResultSet.CONCUR_READ_ONLY : concurrencyType));
			}
			// The cast works because a CallableStatement is a PreparedStatement; with
			// FORCE_PROCEDURES metadata is learned later by executing in getColumnCount.
			if ((forceExecute & FORCE_PROCEDURES) == 0) {
				metaData = ((PreparedStatement) statement).getMetaData();
				metadataRetrieved = true;
			}
			configureStatement();
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	public int getColumnCount() throws DDKException {
		try {
			// When metadata is unknown the statement is executed here to learn its columns; during
			// nextResults processing the metadata is already set, so nothing is re-run.
			if (!multiresultset_processing && !metadataRetrieved) {
				executePreparedQuery();
				if (resultSet != null) {
					metaData = resultSet.getMetaData();
					errorHandler.checkWarnings(resultSet);
				}
				metadataRetrieved = true;
			}
			// A statement with no result set, such as an update, reports 0 columns.
			return metaData == null ? 0 : metaData.getColumnCount();
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	public void getColumnDescriptions(DescriptionSet descriptionSet)
			throws DDKException {
		if (metaData == null) {
			return;
		}
		com.sap.connectivity.cs.java.drivers.DescriptionSet ds = (com.sap.connectivity.cs.java.drivers.DescriptionSet) descriptionSet;
		try {
			int count = metaData.getColumnCount();
			for (int i = 1; i <= count; i++) {
				int jdbcType = metaData.getColumnType(i);
				boolean isUnsigned;
				switch (jdbcType) {
				case Types.BIGINT:
				case Types.DECIMAL:
				case Types.DOUBLE:
				case Types.FLOAT:
				case Types.INTEGER:
				case Types.NUMERIC:
				case Types.REAL:
				case Types.SMALLINT:
				case Types.TINYINT:
					// Numeric columns ask the driver whether they are signed; every other type
					// counts as unsigned.
					try {
						isUnsigned = !metaData.isSigned(i);
					} catch (SQLException e1) {
						// treat the column as signed when the driver cannot tell
						isUnsigned = false;
					}
						
					break;
				default:
					isUnsigned = true;
					break;
				}

				// The preset SQL type is null, so a result column whose JDBC type cannot be mapped
				// makes normalizeDescription throw.
				DescriptionHolder description = new DescriptionHolder(
						jdbcType, metaData.getColumnTypeName(i), null, isUnsigned,
						metaData.getPrecision(i), 
						metaData.getColumnDisplaySize(i),
						(short) metaData.getScale(i)
				);
				
				normalizeDescription(description);

				// The column label rather than the column name is used, and only columnNullable
				// counts as nullable, so an unknown nullability is reported as not nullable.
				ds.addItem(metaData.getColumnLabel(i), description.sqlType,
						description.columnSize, description.displaySize, description.decimalDigits,
						metaData.isNullable(i) == ResultSetMetaData.columnNullable,
						description.isUnsigned, (short) 0, true, (short) 0,
						metaData.getColumnTypeName(i));
			}
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	public void execute() throws DDKException {
		// Skips execution when getColumnCount or plain-mode prepare already ran the statement,
		// then clears the flag so the next call executes again, for example with new parameter
		// values.
		if (queryExecuted == false) {
			executePreparedQuery();
		}
		queryExecuted = false;
	}

	public void bindColumns(DescriptionSet descriptionSet) throws DDKException {
		int index = 0;

		// Field slot i reads result column i + 1, following the order in which nextDescription
		// returns the descriptions.
		fieldBinding = new DataManager.Field[descriptionSet.size()];
		ColumnDescription description;
		while ((description = descriptionSet.nextDescription()) != null) {
			bindColumn(description, index);
			index++;
		}
	}

	protected void bindColumn(ColumnDescription description, int index)
			throws DDKException {
		switch (description.JAVADataType()) {
		case JAVA_String:
			// Bindings hold the result set current at bind time; nextResults clears them through
			// freeResources, so columns must be bound again for each new result.
			fieldBinding[index] = new DataManager.FieldString(resultSet,
					index + 1);
			break;
		case JAVA_Binary:
			fieldBinding[index] = new DataManager.FieldBytes(resultSet,
					index + 1);
			break;
		case JAVA_Byte:
			fieldBinding[index] = new DataManager.FieldByte(resultSet,
					index + 1);
			break;
		case JAVA_Short:
			fieldBinding[index] = new DataManager.FieldShort(resultSet,
					index + 1);
			break;
		case JAVA_Int:
			fieldBinding[index] = new DataManager.FieldInt(resultSet,
					index + 1);
			break;
		case JAVA_Long:
			fieldBinding[index] = new DataManager.FieldLong(resultSet,
					index + 1);
			break;
		case JAVA_Float:
			fieldBinding[index] = new DataManager.FieldFloat(resultSet,
					index + 1);
			break;
		case JAVA_Double:
			fieldBinding[index] = new DataManager.FieldDouble(resultSet,
					index + 1);
			break;
		case JAVA_BigDecimal:
			fieldBinding[index] = new DataManager.FieldBigDecimal(resultSet,
					index + 1);
			break;
		case JAVA_Time:
			fieldBinding[index] = new DataManager.FieldTime(resultSet,
					index + 1);
			break;
		case JAVA_Date:
			fieldBinding[index] = new DataManager.FieldDate(resultSet,
					index + 1);
			break;
		case JAVA_Timestamp:
			fieldBinding[index] = new DataManager.FieldTimestamp(resultSet,
					index + 1);
			break;
		case JAVA_Blob:
			fieldBinding[index] = new DataManager.FieldBlob(resultSet,
					index + 1);
			break;
		case JAVA_Clob:
			fieldBinding[index] = new DataManager.FieldClob(resultSet,
					index + 1);
			break;
		default:
			throw Context().Errors()
					.getError(ErrorID.E_NONSUPPORTED_TYPE);
		}
	}

	public int getUpdateCount() throws DDKException {
		// -1 when the current result is a result set or the statement has not produced an update
		// count.
		return updateCount;
	}

	public void fetch(int requestedSize, RecordSet recordSet)
			throws DDKException {
		// A result set that is exhausted or never opened makes fetch return without adding
		// records.
		if (resultSet == null) {
			return;
		}
		Scope.Scoper scoper = null;
		String serializeCall = null;

		// Tracing happens only when "Introscope Available" is configured; the scope is opened only
		// if TraceLog would record it.
		if (Configuration().getBoolean("Introscope Available")) {
			if (TraceLog.M.wouldTrace()) {
				scoper = TraceLog.M.scope("CS::JAVA::fetch");
			}
			serializeCall = jdbcAPI.setPassportToDB("execute:", connection);
		}

		try {
			boolean hasNext = false;
			// Reads up to requestedSize rows; if the page fills exactly on the last row, the
			// result set stays open and the next call closes it after next() returns false.
			for (int i = 0; i < requestedSize && (hasNext = resultSet.next()); ++i) {
				errorHandler.checkWarnings(resultSet);
				Record record = recordSet.nextRecord();
				for (int j = 0; j < fieldBinding.length; ++j) {
					fieldBinding[j].fetch(record);
				}
			}
			// Running out of rows closes the result set and nulls it; a requestedSize of zero or
			// less also leaves hasNext false and closes it without reading.
			if (!hasNext) {
				resultSet.close();
				resultSet = null;
			}
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		} finally {
			// The finally block ends the traced call and closes the scope whether the fetch
			// succeeded or threw.
			if (serializeCall != null) {
				Interceptors.afterOutgoingCall(serializeCall,
						JDBCDriver.INTROSCOPE_NO_ERROR_MSG);
			}
			if (scoper != null) {
				scoper.close();
			}
		}
	}

	public boolean nextResults() throws DDKException {
		try {
			// Closes the current result set and clears bindings and flags before moving on, so the
			// earlier result can no longer be read.
			freeResources();
			boolean moreResults = statement.getMoreResults();
			errorHandler.checkWarnings(statement);
			if (moreResults) {
				resultSet = statement.getResultSet();
				updateCount = -1;
			} else {
				updateCount = statement.getUpdateCount();
				resultSet = null;
			}
			errorHandler.checkWarnings(statement);
			if (resultSet != null) {
				metaData = resultSet.getMetaData();
				errorHandler.checkWarnings(resultSet);
			} else {
				metaData = null;
			}
			// Under JDBC the results are exhausted only when getMoreResults is false and the
			// update count is -1; the flag stays true otherwise and stops getColumnCount from
			// re-executing.
			multiresultset_processing = moreResults || updateCount != -1;

			return multiresultset_processing;
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	public void commit() throws DDKException {
		try {
			getConnection().commit();
			errorHandler.checkWarnings(getConnection());
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	public void rollback() throws DDKException {
		try {
			// Rollback is issued only for Transactional connections; in autocommit or None mode
			// nothing is rolled back.
			if (TransactionType.Transactional == Context()
					.Properties().getProperty("TRANSACTION_TYPE")) {
				getConnection().rollback();
				errorHandler.checkWarnings(getConnection());
			}
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	public boolean qualifiersAvailable() throws DDKException {
		Boolean qualifiersAvailable = Configuration()
				.getBoolean("Qualifiers Available");
		// The configuration value wins; without one, qualifiers are assumed to exist when the
		// database names a non-empty catalog term.
		if (qualifiersAvailable == null) {
			try {
				String catalogTerm = getConnection().getMetaData()
						.getCatalogTerm();
				qualifiersAvailable = catalogTerm != null
						&& catalogTerm.length() != 0;
			} catch (SQLException sqlEx) {
				throw errorHandler.getErrors(sqlEx);
			}
		}
		return qualifiersAvailable;
	}

	public boolean ownersAvailable() throws DDKException {
		Boolean ownersAvailable = Configuration().getBoolean(
				"Owners Available");
		// Owners are assumed to exist when the database names a non-empty schema term, unless
		// configured otherwise.
		if (ownersAvailable == null) {
			try {
				String schemaTerm = getConnection().getMetaData()
						.getSchemaTerm();
				ownersAvailable = schemaTerm != null && schemaTerm.length() != 0;
			} catch (SQLException sqlEx) {
				throw errorHandler.getErrors(sqlEx);
			}
		}
		return ownersAvailable;
	}

	public boolean primaryKeyAvailable() {
		Boolean primaryKeyAva = Configuration().getBoolean(
				"PrimaryKey Available");
		// Primary key browsing is assumed to be available unless the configuration says otherwise.
		if (primaryKeyAva == null) {
			primaryKeyAva = new Boolean(true);
		}
		return primaryKeyAva;
	}

	public boolean foreignKeysAvailable() {
		Boolean foreignKeyAva = Configuration().getBoolean(
				"ForeignKeys Available");
		// Foreign key browsing is likewise on by default.
		if (foreignKeyAva == null) {
			foreignKeyAva = new Boolean(true);
		}
		return foreignKeyAva;
	}

	public short getMaxQualifierNameLength(short defaultValue) {
		try {
			// The int limit is narrowed to short, so 65535 becomes -1; JDBC's 0 (no known limit)
			// is returned as 0, and the default is used only when the lookup fails.
			return (short) getConnection().getMetaData()
					.getMaxCatalogNameLength();
		} catch (SQLException e) {
			return defaultValue;
		} catch (DDKException e2) {
			return defaultValue;
		}
	}

	public short getMaxOwnerNameLength(short defaultValue) {
		try {
			return (short) getConnection().getMetaData()
					.getMaxSchemaNameLength();
		} catch (SQLException e) {
			return defaultValue;
		} catch (DDKException e2) {
			return defaultValue;
		}
	}

	public short getMaxTableNameLength(short defaultValue) {
		try {
			return (short) getConnection().getMetaData()
					.getMaxTableNameLength();
		} catch (SQLException e) {
			return defaultValue;
		} catch (DDKException e2) {
			return defaultValue;
		}
	}

	public short getMaxColumnNameLength(short defaultValue) {
		try {
			return (short) getConnection().getMetaData()
					.getMaxColumnNameLength();
		} catch (SQLException e) {
			return defaultValue;
		} catch (DDKException e2) {
			return defaultValue;
		}
	}

	public short getMaxProcedureNameLength(short defaultValue) {
		try {
			return (short) getConnection().getMetaData()
					.getMaxProcedureNameLength();
		} catch (SQLException e) {
			return defaultValue;
		} catch (DDKException e2) {
			return defaultValue;
		}
	}

	public short getMaxProcParamNameLength(short defaultValue) {
		// Not supported by the java sql interface: use same value as table/column
		// name (this is not perfect)
		return getMaxColumnNameLength(defaultValue);
	}

	public String getCurrentQualifier() throws DDKException {
		try {
			// The current qualifier is the connection's catalog, which may be null for sources
			// without catalogs.
			return getConnection().getCatalog();
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	public String getCurrentOwner() throws DDKException {
		try {
			// The current owner is taken to be the user name that the database metadata reports.
			return getConnection().getMetaData().getUserName();
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	public void getQualifiers() throws DDKException {
		try {
			// Loads the catalog list into resultSet; fetch(QualifierSet) then pages through it.
			resultSet = errorHandler.checkWarnings(getConnection()
					.getMetaData().getCatalogs());
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	public void fetch(int requestedSize, QualifierSet qualifierSet)
			throws DDKException {
		if (resultSet == null) {
			return;
		}
		try {
			boolean hasNext = false;
			for (int i = 0; i < requestedSize && (hasNext = resultSet.next()); ++i) {
				errorHandler.checkWarnings(resultSet);
				// Only the TABLE_CAT column is read from each row.
				qualifierSet.addItem(resultSet.getString("TABLE_CAT"));
			}
			if (!hasNext) {
				resultSet.close();
				resultSet = null;
			}
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	public void getOwners(String qualifier) throws DDKException {
		try {
			// The catalog is switched before listing schemas, and freeResources restores the
			// previous one afterwards.
			this.setCatalog(qualifier);
			resultSet = errorHandler.checkWarnings(getConnection()
					.getMetaData().getSchemas());
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	public void fetch(int requestedSize, OwnerSet ownerSet)
			throws DDKException {
		if (resultSet == null) {
			return;
		}
		try {
			boolean hasNext = false;
			for (int i = 0; i < requestedSize && (hasNext = resultSet.next()); ++i) {
				errorHandler.checkWarnings(resultSet);
				// Only the TABLE_SCHEM column is read from each row.
				ownerSet.addItem(resultSet.getString("TABLE_SCHEM"));
			}
			if (!hasNext) {
				resultSet.close();
				resultSet = null;
			}
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	public void getTables(String qualifier, String owner, String pattern, Collection<String> types)
			throws DDKException {
		try {
			String escape = getSearchStringEscape();

			// With no escape character the owner cannot be matched literally in the pattern, so
			// fetch filters rows against this exact owner instead.
			if (escape.length() == 0) {
				specifiedOwner = owner;
			}

			// A null owner, or an empty table pattern, means "%"; an empty type list becomes null,
			// which JDBC reads as all table types.
			String ownerSearchPattern = (owner == null ? "%"
					: normalizeIdentifier(escape, PATTERNS, owner));
			String tableSearchPattern = pattern == null
					|| pattern.length() == 0 ? "%" : pattern;
			String[] typeArray = types == null || types.size() == 0 ? null : types.toArray(new String[types.size()]);

			resultSet = errorHandler.checkWarnings(getConnection()
					.getMetaData().getTables(qualifier, ownerSearchPattern,
							tableSearchPattern, typeArray));
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	public void fetch(int requestedSize, TableSet tableSet)
			throws DDKException {
		if (resultSet == null) {
			return;
		}
		try {
			boolean hasNext = false;
			for (int i = 0; i < requestedSize && (hasNext = resultSet.next()); ++i) {
				errorHandler.checkWarnings(resultSet);

				// Rows from another owner are skipped (case-insensitively) but still count toward
				// requestedSize, so a page can add fewer items than requested.
				if (specifiedOwner == null
						|| specifiedOwner.equalsIgnoreCase(resultSet
								.getString("TABLE_SCHEM"))) {
					tableSet.addItem(resultSet.getString("TABLE_CAT"),
							resultSet.getString("TABLE_SCHEM"),
							resultSet.getString("TABLE_NAME"),
							resultSet.getString("TABLE_TYPE"),
							resultSet.getString("REMARKS"));
				}
			}
			if (!hasNext) {
				resultSet.close();
				resultSet = null;

				// The owner filter lasts only as long as the result set it applies to.
				specifiedOwner = null;
			}
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	public void getColumns(String qualifier, String owner, String tableName)
			throws DDKException {
		// Type information is loaded first so that fetch(ColumnSet) can look up whether each type
		// is unsigned.
		retrieveTypeInfo();
		try {
			String escape = getSearchStringEscape();
			String ownerSearchPattern = replaceEscape(escape, owner);
			String tableSearchPattern = replaceEscape(escape, tableName);

			// Without an escape a plain name still acts as a pattern, so fetch keeps only the rows
			// of that exact owner and table.
			if (escape.length() == 0) {
				// Example with no escape: owner SALES stays unchanged in the pattern, so rows must
				// be exactly SALES; owner "%" or LIKE'S%' changes the pattern, so no filter is
				// set.
				specifiedOwner = "%".equals(owner) || !ownerSearchPattern.equals(owner) ? null : owner;
				specifiedIdentifier = "%".equals(tableName) || !tableSearchPattern.equals(tableName) ? null : tableName;
			}

			resultSet = errorHandler.checkWarnings(getConnection()
					.getMetaData().getColumns(qualifier,
							ownerSearchPattern, tableSearchPattern, "%"));
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	/*
	 * Handle "\\"
	 */
	protected String replaceEscape(String mwEscape, String searchPattern) {
		// A null name or pattern matches everything.
		if (searchPattern == null) {
			return "%";
		}

		boolean isPattern;
		String searchPatternModify;

		// Text wrapped as LIKE'...' is a pattern whose wildcards stay active; other text is a
		// plain name in which % and _ must match literally.
		if (searchPattern.startsWith("LIKE'") && searchPattern.endsWith("'")) {
			isPattern = true;
			searchPatternModify = searchPattern.substring(5,
					searchPattern.length() - 1);
		} else {
			isPattern = false;
			searchPatternModify = searchPattern;
		}

		// An empty pattern or a lone "%" matches everything and needs no escaping.
		if (searchPatternModify.length() == 0 || "%".equals(searchPatternModify)) {
			return "%";
		}

		StringBuffer buffer = new StringBuffer(searchPatternModify);
		// In patterns, a doubled backslash becomes one literal backslash, and a backslash before _
		// or % becomes the database's escape; for example, with "/" as escape, LIKE'A\_B' becomes
		// A/_B.
		if (isPattern) {
			for (int index = buffer.indexOf(CS_ESCAPE_CHAR); index != -1; index = buffer
					.indexOf(CS_ESCAPE_CHAR, index)) {
				String nextchar = buffer
						.substring(index + 1, index + 2);

				if (CS_ESCAPE_CHAR.equals(nextchar)) {
					buffer.deleteCharAt(index);
					++index;
				} else if (PATTERNS[0].equals(nextchar)
						|| PATTERNS[1].equals(nextchar)) {
					buffer.replace(index, index + 1, mwEscape);
					index += mwEscape.length();
				} else {
					index += 2;
				}
			}
		}

		// This pass doubles any database escape not followed by a wildcard, and for plain names
		// escapes % and _: with "/", A/B becomes A//B and MY_TAB becomes MY/_TAB.
		int mwEscapeLength = mwEscape.length();
		if (mwEscapeLength != 0) {

			int index = 0;
			while (index < buffer.length()) {
				if (buffer.substring(index, index + mwEscapeLength).equals(
						mwEscape)) {
					String nextchar = buffer.substring(index
							+ mwEscapeLength, index + mwEscapeLength * 2);
					if (!PATTERNS[0].equals(nextchar)
							&& !PATTERNS[1]
									.equals(nextchar)) {
						buffer.insert(index, mwEscape);
						index += mwEscape.length() * 2;
					} else {
						// An escape already followed by a wildcard, such as one inserted by the
						// first pass, is left alone.
						index += mwEscape.length();
					}
				} else {
					String cha = buffer.substring(index, index + 1);
					if (!isPattern
							&& (cha.equals("%") || cha.equals("_"))) {
						buffer.insert(index, mwEscape);
						index += mwEscapeLength + 1;
					} else {
						++index;
					}
				}
			}
		}

		return buffer.toString();
	}

	public void fetch(int requestedSize, ColumnSet columnSet)
			throws DDKException {
		if (resultSet == null) {
			return;
		}

		try {
			boolean hasNext = false;
			int i = 0;
			while (i < requestedSize && (hasNext = resultSet.next())) {
				i++;

				errorHandler.checkWarnings(resultSet);

				// Both filters compare case-insensitively, and filtered rows still count toward
				// requestedSize.
				if ((specifiedOwner == null || specifiedOwner
						.equalsIgnoreCase(resultSet.getString("TABLE_SCHEM")))
						&& (specifiedIdentifier == null || specifiedIdentifier
								.equalsIgnoreCase(resultSet
										.getString("TABLE_NAME")))) {
					int jdbcType = resultSet.getShort("DATA_TYPE");
					String typeName = resultSet.getString("TYPE_NAME");
					
					// The SQL_Unsupported preset keeps columns of unmappable types in the list,
					// with only a warning error added, and whether a type is unsigned comes from
					// the cached type info.
					DescriptionHolder description = new DescriptionHolder(
							jdbcType, typeName, SQLType.SQL_Unsupported, isTypeUnsigned(jdbcType, typeName),
							resultSet.getLong("COLUMN_SIZE"), resultSet.getShort("DECIMAL_DIGITS")
					);
					
					normalizeDescription(description);
					
					((com.sap.connectivity.cs.java.drivers.ColumnSet) columnSet)
							.addItem(resultSet.getString("COLUMN_NAME"), description.sqlType,
										description.columnSize, description.displaySize, description.decimalDigits,
										resultSet.getInt("NULLABLE") == ResultSetMetaData.columnNullable, 
										description.isUnsigned,
										(short) 0, true, (short) 0,
										resultSet.getString("TYPE_NAME"),
										resultSet.getString("REMARKS"),
										resultSet.getString("TABLE_CAT"),
										resultSet.getString("TABLE_SCHEM"),
										resultSet.getString("TABLE_NAME"));
				}
			}
			if (!hasNext) {
				resultSet.close();
				resultSet = null;

				// Both filters are cleared once the result set is used up, so they never leak into
				// a later browse call.
				specifiedOwner = null;
				specifiedIdentifier = null;
			}
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	public void getPrimaryKey(String qualifier, String owner,
			String tableName) throws DDKException {
		try {
			resultSet = errorHandler.checkWarnings(getConnection()
					.getMetaData().getPrimaryKeys(qualifier, owner, tableName));
			// The bound columns follow the JDBC getPrimaryKeys layout: column 4 COLUMN_NAME, 6
			// PK_NAME, then 5 KEY_SEQ; fetch(RecordSet) writes them into each record in this
			// order.
			fieldBinding = new DataManager.Field[] {
					new DataManager.FieldString(resultSet, 4),
					new DataManager.FieldString(resultSet, 6),
					new DataManager.FieldShort(resultSet, 5) };
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	public void getForeignKeys(String qualifier, String owner,
			String tableName) throws DDKException {
		try {
			resultSet = errorHandler
					.checkWarnings(getConnection().getMetaData()
							.getImportedKeys(qualifier, owner, tableName));
			// From the getImportedKeys layout: FKCOLUMN_NAME, PKTABLE_CAT, PKTABLE_SCHEM,
			// PKTABLE_NAME, PKCOLUMN_NAME, FK_NAME, PK_NAME and KEY_SEQ, in that order.
			fieldBinding = new DataManager.Field[] {
					new DataManager.FieldString(resultSet, 8),
					new DataManager.FieldString(resultSet, 1),
					new DataManager.FieldString(resultSet, 2),
					new DataManager.FieldString(resultSet, 3),
					new DataManager.FieldString(resultSet, 4),
					new DataManager.FieldString(resultSet, 12),
					new DataManager.FieldString(resultSet, 13),
					new DataManager.FieldShort(resultSet, 9) };
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	public void getReferentialDependencies(String qualifier, String owner,
			String tableName) throws DDKException {
		try {
			resultSet = errorHandler
					.checkWarnings(getConnection().getMetaData()
							.getExportedKeys(qualifier, owner, tableName));
			// From the getExportedKeys layout: PKCOLUMN_NAME, then the foreign table's catalog,
			// schema and name, then FKCOLUMN_NAME.
			fieldBinding = new DataManager.Field[] {
					new DataManager.FieldString(resultSet, 4),
					new DataManager.FieldString(resultSet, 5),
					new DataManager.FieldString(resultSet, 6),
					new DataManager.FieldString(resultSet, 7),
					new DataManager.FieldString(resultSet, 8) };
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	public void getProcedures(String qualifier, String owner)
			throws DDKException {
		try {
			String escape = getSearchStringEscape();

			// Same owner handling as getTables; the procedure name pattern is always "%", so all
			// procedures of the matched owners are listed.
			if (escape.length() == 0) {
				specifiedOwner = owner;
			}

			String ownerSearchPattern = (owner == null ? "%"
					: normalizeIdentifier(escape, PATTERNS, owner));

			resultSet = errorHandler.checkWarnings(getConnection()
					.getMetaData().getProcedures(qualifier,
							ownerSearchPattern, "%"));
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	protected String getProcedureType(int type) {
		// JDBC's procedure kinds become labels, and any value not listed is reported as UNKNOWN.
		switch (type) {
		case DatabaseMetaData.procedureResultUnknown:
			return "UNKNOWN";
		case DatabaseMetaData.procedureNoResult:
			return "PROCEDURE";
		case DatabaseMetaData.procedureReturnsResult:
			return "FUNCTION";
		default:
			return "UNKNOWN";
		}
	}

	public void fetch(int requestedSize, ProcedureSet procedureSet)
			throws DDKException {
		if (resultSet == null) {
			return;
		}
		try {
			boolean hasNext = false;
			for (int i = 0; i < requestedSize && (hasNext = resultSet.next()); ++i) {
				errorHandler.checkWarnings(resultSet);

				// Owner filtering here uses PROCEDURE_SCHEM, and skipped rows still count toward
				// the page size.
				if (specifiedOwner == null
						|| specifiedOwner.equalsIgnoreCase(resultSet
								.getString("PROCEDURE_SCHEM"))) {
					procedureSet.addItem(
							resultSet.getString("PROCEDURE_CAT"),
							resultSet.getString("PROCEDURE_SCHEM"),
							resultSet.getString("PROCEDURE_NAME"),
							getProcedureType(resultSet.getInt("PROCEDURE_TYPE")),
							resultSet.getString("REMARKS"));
				}
			}
			if (!hasNext) {
				resultSet.close();
				resultSet = null;

				specifiedOwner = null;
			}
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	public void getProcedureParameters(String qualifier, String owner,
			String procName) throws DDKException {
		retrieveTypeInfo();
		try {
			String escape = getSearchStringEscape();

			// Without an escape, both filters are set as given, so a null owner or name leaves
			// that filter off.
			if (escape.length() == 0) {
				specifiedOwner = owner;
				specifiedIdentifier = procName;
			}

			String ownerSearchPattern = (owner == null ? "%"
					: normalizeIdentifier(escape, PATTERNS, owner));
			String procSearchPattern = (procName == null ? "%"
					: normalizeIdentifier(escape, PATTERNS, procName));
			resultSet = errorHandler.checkWarnings(getConnection()
					.getMetaData().getProcedureColumns(qualifier,
							ownerSearchPattern, procSearchPattern, "%"));
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	protected Mode getMode(short columnType) {
		// Return-value, result-column and unknown kinds all fall under the default and map to Out.
		switch (columnType) {
		case DatabaseMetaData.procedureColumnIn:
			return Mode.In;
		case DatabaseMetaData.procedureColumnInOut:
			return Mode.InOut;
		case DatabaseMetaData.procedureColumnOut:
			return Mode.Out;
		default:
			return Mode.Out;
		}
	}

	public void fetch(int requestedSize, ProcedureParamSet procedureParamSet)
			throws DDKException {
		if (resultSet == null) {
			return;
		}
		try {
			boolean hasNext = false;
			int i = 0;
			while (i < requestedSize && (hasNext = resultSet.next())) {
				i++;
				errorHandler.checkWarnings(resultSet);

				// Rows are kept only when owner and procedure name match the filters, both
				// compared case-insensitively.
				if ((specifiedOwner == null || specifiedOwner
						.equalsIgnoreCase(resultSet
								.getString("PROCEDURE_SCHEM")))
						&& (specifiedIdentifier == null || specifiedIdentifier
								.equalsIgnoreCase(resultSet
										.getString("PROCEDURE_NAME")))) {
					int jdbcType = resultSet.getShort("DATA_TYPE");
					String typeName = resultSet.getString("TYPE_NAME");
					
					// When PRECISION is SQL NULL, LENGTH is used as the column size.
					long columnSize = resultSet.getLong("PRECISION");
					if (resultSet.wasNull()) {
						columnSize = resultSet.getLong("LENGTH");
					}
					DescriptionHolder description = new DescriptionHolder(
							jdbcType, typeName, SQLType.SQL_Unsupported, isTypeUnsigned(jdbcType, typeName),
							columnSize, resultSet.getShort("SCALE")
					);
					
					normalizeDescription(description);
					
					procedureParamSet.addItem(
							resultSet.getString("COLUMN_NAME"),
							description.sqlType,
							getMode(resultSet.getShort("COLUMN_TYPE")),
							description.columnSize, description.displaySize, description.decimalDigits,
							resultSet.getShort("NULLABLE") == DatabaseMetaData.columnNullable,
							description.isUnsigned, (short) 0, true,
							(short) 0, resultSet.getString("TYPE_NAME"));
				}
			}
			if (!hasNext) {
				resultSet.close();
				resultSet = null;

				specifiedOwner = null;
				specifiedIdentifier = null;
			}
		} catch (SQLException e) {
			throw errorHandler.getErrors(e);
		}
	}

	// Driver Property Set
	static Map<String, Integer> isolationCodes = new TreeMap<String, Integer>();
	static {
		// Keys are the values accepted for "Transaction Isolation Level"; a TreeMap compares them
		// case-sensitively.
		isolationCodes.put("READ UNCOMMITTED",
				new Integer(Connection.TRANSACTION_READ_UNCOMMITTED));
		isolationCodes.put("READ COMMITTED",
				new Integer(Connection.TRANSACTION_READ_COMMITTED));
		isolationCodes.put("REPEATABLE READ",
				new Integer(Connection.TRANSACTION_REPEATABLE_READ));
		isolationCodes.put("SERIALIZABLE",
				new Integer(Connection.TRANSACTION_SERIALIZABLE));
	}

	/**
	 * Shared by every driver instance and every thread; written only under the class lock in
	 * getJDBCDriver.
	 */
	protected static volatile DriverWrapper jdbcWrapper = null;
	
	/**
	 * Per-instance cache of getTypeInfo results, keyed by upper-cased type name, with true meaning
	 * unsigned.
	 */
	protected Map<String, Boolean> typeInfo = new HashMap<String, Boolean>();

	// Misc App Operations
	protected static final String[] PATTERNS = { "_", "%" };
	/**
	 * The escape character used inside LIKE'...' patterns, which replaceEscape turns into the
	 * database's own escape.
	 */
	private static final String CS_ESCAPE_CHAR = "\\";
	/**
	 * null means not yet computed, and "" means the database has no escape character.
	 */
	private String searchEscape = null;
	private String catalogSeparator = null;

	// Jdbc Connection
	private JDBCAPI jdbcAPI = null;
	protected Logger logger;
	protected ErrorHandler errorHandler = null;
	/**
	 * The pooled wrapper for the current connection; null when disconnected, which makes ping
	 * reconnect.
	 */
	protected JDBCConnection jdbcConnection = null;
	protected Connection connection = null;
	/**
	 * The single current statement; each prepare or prepareCall closes the previous one first.
	 */
	protected Statement statement = null;
	protected ResultSetMetaData metaData = null;
	/**
	 * Owner filter applied in fetch when no escape character exists; null means no filter.
	 */
	protected String specifiedOwner = null;
	protected String specifiedIdentifier = null;
	/**
	 * The result being paged by whichever fetch overload matches the last call that loaded it.
	 */
	protected ResultSet resultSet = null;
	/**
	 * -1 means the current result is a result set or nothing has run yet.
	 */
	private int updateCount = -1;
	private ParameterSet parameterSet = null;
	protected DataManager.Field[] fieldBinding = null;
	private String defaultCatalog = null;
	/**
	 * Starts true and is replaced by the configured value, or by true when none is configured.
	 */
	private Boolean quoteIdentifiers = true;
	private static final int FORCE_NEVER = 0;
	/**
	 * Bit flags combined in forceExecute: 0x01 delays metadata for parameterised queries, 0x02 for
	 * procedure calls, and 0x04 runs plain queries directly.
	 */
	private static final int FORCE_PARAMS = 0x01;
	private static final int FORCE_PROCEDURES = 0x02;
	private static final int FORCE_PLAINQUERY = 0x04;
	private int forceExecute = FORCE_NEVER;
	/**
	 * The validity check SQL handed to each JDBCConnection; null when neither the configuration
	 * nor the RSS driver provides one.
	 */
	protected String connectionCheck = null;
	/**
	 * True while nextResults is walking further results, which stops getColumnCount from
	 * re-executing the statement.
	 */
	private boolean multiresultset_processing = false;
	protected boolean metadataRetrieved = false;
	/**
	 * Set once the statement has run, so execute() skips one extra run; execute() itself clears
	 * it.
	 */
	protected boolean queryExecuted = false;
	private SSOService ssoService;
	
	/**
	 * -1 means not configured; the prepare methods then use the driver's defaults or the JDBC
	 * forward-only and read-only values.
	 */
	private int jdbcResultSetType = -1;	
	private int jdbcResultSetConcurrency = -1;	
	
	/**
	 * Set by createConnection and read by createCSJDBCConnection, together with url and key.
	 */
	protected Properties properties;
	protected String url;
	protected Object key;
	/**
	 * Rows added to the current batch since the last executeBatch.
	 */
	private int batchSize;

	/**
	 * SQLSTATE class prefix that marks connection errors, which isAConnectionFailure checks.
	 */
	private static final String SQLSTATE_CONNECTION_FAILURE_CLASS = "08";

}
