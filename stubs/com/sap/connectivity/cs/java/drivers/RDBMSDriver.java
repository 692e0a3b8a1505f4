package com.sap.connectivity.cs.java.drivers;

import com.businessobjects.connectionserver.datasources.ddk.DDKException;
import com.businessobjects.connectionserver.datasources.ddk.ParameterSet;
import com.businessobjects.connectionserver.datasources.ddk.opendriver.OpenDriver;

/**
 * Stand-in of the host's API (not the host): what the host calls on a relational database
 * driver beyond catalog browsing: parameters, keys and stored procedures.
 */
public interface RDBMSDriver extends OpenDriver {
	void prepare(String query, ParameterSet parameterSet) throws DDKException;

	void getPrimaryKey(String qualifier, String owner, String tableName) throws DDKException;

	void getForeignKeys(String qualifier, String owner, String tableName) throws DDKException;

	void getReferentialDependencies(String qualifier, String owner, String tableName) throws DDKException;

	boolean primaryKeyAvailable();

	boolean foreignKeysAvailable();

	void getProcedures(String qualifier, String owner) throws DDKException;

	void fetch(int requestedSize, ProcedureSet procedureSet) throws DDKException;

	void getProcedureParameters(String qualifier, String owner, String procName) throws DDKException;

	void fetch(int requestedSize, ProcedureParamSet procedureParamSet) throws DDKException;

	void prepareCall(String qualifier, String owner, String procedureName) throws DDKException;

	void prepareCall(String qualifier, String owner, String procedureName, ParameterSet parameterSet)
			throws DDKException;

	short getMaxProcedureNameLength(short defaultValue);

	short getMaxProcParamNameLength(short defaultValue);
}
