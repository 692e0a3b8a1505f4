package com.businessobjects.connectionserver.datasources.ddk.opendriver;

import com.businessobjects.connectionserver.datasources.ddk.DBDriver;
import com.businessobjects.connectionserver.datasources.ddk.DDKException;

import java.util.Collection;

/**
 * Stand-in of the host's API (not the host): what the host calls on a driver to browse the
 * database's catalog.
 */
public interface OpenDriver extends DBDriver {
	void getQualifiers() throws DDKException;

	void fetch(int requestedSize, QualifierSet qualifierSet) throws DDKException;

	void getOwners(String qualifier) throws DDKException;

	void fetch(int requestedSize, OwnerSet ownerSet) throws DDKException;

	void getTables(String qualifier, String owner, String pattern, Collection<String> types) throws DDKException;

	void fetch(int requestedSize, TableSet tableSet) throws DDKException;

	void getColumns(String qualifier, String owner, String tableName) throws DDKException;

	void fetch(int requestedSize, ColumnSet columnSet) throws DDKException;

	String getCurrentQualifier() throws DDKException;

	String getCurrentOwner() throws DDKException;

	boolean qualifiersAvailable() throws DDKException;

	boolean ownersAvailable() throws DDKException;

	short getMaxQualifierNameLength(short defaultValue);

	short getMaxOwnerNameLength(short defaultValue);

	short getMaxTableNameLength(short defaultValue);

	short getMaxColumnNameLength(short defaultValue);
}
