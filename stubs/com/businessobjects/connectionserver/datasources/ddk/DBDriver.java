package com.businessobjects.connectionserver.datasources.ddk;

/**
 * Stand-in of the host's API (not the host): what the host calls on every driver.
 */
public interface DBDriver {
	void connect() throws DDKException;

	void ping() throws DDKException;

	void disconnect() throws DDKException;

	void close(boolean mustRollback);

	void connectionProfile(ProfileLogger connectionProfile) throws DDKException;

	void prepare(String query) throws DDKException;

	int getColumnCount() throws DDKException;

	void getColumnDescriptions(DescriptionSet descriptionSet) throws DDKException;

	void execute() throws DDKException;

	void bindColumns(DescriptionSet descriptionSet) throws DDKException;

	void fetch(int requestedSize, RecordSet recordSet) throws DDKException;

	int getUpdateCount() throws DDKException;

	boolean nextResults() throws DDKException;

	void freeResources() throws DDKException;

	void commit() throws DDKException;

	void rollback() throws DDKException;

	void abort(boolean actionInProgress) throws DDKException;

	void setArrayFetchSize(int size);

	void setArrayBindSize(int size);

	void setMaxRows(int size);

	void setQueryTimeOut(int size);
}
